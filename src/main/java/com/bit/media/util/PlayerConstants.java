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
	public static boolean repeatAll = true;
	public static boolean shuffleOn = false;
	public static int seekPosition= 0;
	public static boolean isPaused = false;
	
	public static Handler playerHandler;
	public static Handler notifyHandler;
	public static Handler serviceHandler;
	public static Handler uiHandler;
}
