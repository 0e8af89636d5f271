/*
 * Holds one album record as plain strings: an id, the name in three forms, price, thumbnail,
 * artist fields and a type tag. Setters store values as given with no checks, so any field may
 * stay null, and toString prints such fields as the text null. Only some fields have getters; the
 * rest are written and then read back only through toString.
 */
package com.bit.thansin.objects;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so Java derives one from the class shape; adding
 * or removing members changes it and stops older serialized instances from loading.
 */
public class AlbumObj implements Serializable {
    private String id;
    private String albumName, albumNameMm, albumNameUnicode;
    private String price;
    private String thumb;
    private String albumAlbumName, artist, artistMm;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumNameMm() {
        return albumNameMm;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumNameMm(String albumNameMm) {
        this.albumNameMm = albumNameMm;
    }

    public String getPrice() {
        return price;
    }

    public void setAlbumNameUnicode(String albumNameUnicode) {
        this.albumNameUnicode = albumNameUnicode;
    }

    public String getThumb() {
        return thumb;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getArtist() {
        return artist;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getType() {
        return type;
    }

    public void setAlbumAlbumName(String albumAlbumName) {
        this.albumAlbumName = albumAlbumName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistMm(String artistMm) {
        this.artistMm = artistMm;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Labels use snake_case keys rather than the Java field names; for example price appears as
     * album_price.
     */
    @Override
    public String toString() {
        return "AlbumObj{" +
                "id='" + id + '\'' +
                ", album_name='" + albumName + '\'' +
                ", album_name_mm='" + albumNameMm + '\'' +
                ", album_name_unicode='" + albumNameUnicode + '\'' +
                ", album_price='" + price + '\'' +
                ", album_thumb='" + thumb + '\'' +
                ", album_album_name='" + albumAlbumName + '\'' +
                ", album_artist='" + artist + '\'' +
                ", album_artist_mm='" + artistMm + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
