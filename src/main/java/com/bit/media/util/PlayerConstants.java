package com.bit.media.util;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Process-wide player state kept in static fields, so every screen and service reads and writes
 * the same playlist and index. The handlers start out null until something assigns them.
 */
public class PlayerConstants {

	public static ArrayList<MediaItem> playlist = new ArrayList<MediaItem>();
	public static int currentIndex = 0;
	// true while nothing plays (the play button shows); false once playback starts.
	public static boolean songPaused = true;
	public static boolean shuffleOn = false;
	public static int seekPosition= 0;
	// true only for a pause the user chose, so the call listener won't resume it.
	public static boolean pausedByUser = false;
	
	public static Handler playerHandler;	// progress ticks from SongService to the player screen
	public static Handler playPauseHandler;	// play/pause requests to SongService
	public static Handler serviceHandler;	// "play currentIndex" requests to SongService
	public static Handler seekHandler;	// seek requests (percent in msg.what) to SongService
}
