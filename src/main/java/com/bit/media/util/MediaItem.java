/*
 * Holds one track's metadata and file path as plain strings. UtilFunctions.loadMediaItems fills it
 * through the setters from purchased or downloaded audio rows, and callers read it through the
 * getters. toString returns only the title, which stays null until setTitle is called.
 */
package com.bit.media.util;

public class MediaItem {

	String title;
	String artist;
	String path;
	String album;
	String genre;
	String duration;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	@Override
	public String toString() {
		return title;
	}


}
