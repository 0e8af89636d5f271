/*
 * Static commands that let any caller holding a Context drive the playing service through Handler
 * objects kept in PlayerConstants. Play and pause post a resource string to playPauseHandler, and
 * seek posts a percent to seekHandler. Next and previous move PlayerConstants.currentIndex with
 * wraparound, then post an empty message to serviceHandler, which plays the track at the new
 * index. The service creates these handlers in onStartCommand, so next, previous and seek act only
 * when the service is running.
 */
package com.bit.media.controls;

import android.content.Context;

import com.bit.media.service.SongService;
import com.bit.media.util.PlayerConstants;
import com.bit.media.util.UtilFunctions;
import com.bit.thansin.R;

/**
 * @Summary This class helps to manage the widget button clicks and issues
 *          calling PlayerConstants states and messages to the service.
 */
public class Controls {
	/**
	 * There is no running-service check here; if playPauseHandler cannot take the message,
	 * sendServiceMessage drops the request.
	 */
	public static void play(Context context) {
		sendServiceMessage(context.getResources().getString(
				R.string.message_play));
	}

	/**
	 * The percent becomes msg.what, which the service reads as a seek position; any exception
	 * from the send is swallowed and the request is lost.
	 */
	public static void seek(Context context, int percent) {
		if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
			try {
				PlayerConstants.seekHandler
						.sendMessage(PlayerConstants.seekHandler.obtainMessage(percent));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends what 0 with the string as obj, and the service compares that string, ignoring case, to
	 * message_play and message_pause. Any exception, such as one from a null handler, is
	 * swallowed.
	 */
	private static void sendServiceMessage(String message) {
		try {
			PlayerConstants.playPauseHandler.sendMessage(PlayerConstants.playPauseHandler.obtainMessage(0,
					message));

		} catch (Exception e) {
		}
	}

	public static void pause(Context context) {
		sendServiceMessage(context.getResources().getString(
				R.string.message_pause));
	}

	/**
	 * Wraps around: with 3 tracks and currentIndex 2, the index becomes 0. With an empty playlist
	 * no message is sent, though songPaused is still cleared.
	 */
	public static void next(Context context) {
		if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {

			if (PlayerConstants.playlist.size() > 0) {

				if (PlayerConstants.currentIndex < (PlayerConstants.playlist.size() - 1)) {
					PlayerConstants.currentIndex++;
					PlayerConstants.serviceHandler.sendMessage(PlayerConstants.serviceHandler
							.obtainMessage());
				} else {
					PlayerConstants.currentIndex = 0;
					PlayerConstants.serviceHandler.sendMessage(PlayerConstants.serviceHandler
							.obtainMessage());
				}
			}
			// Cleared whenever the service is running, because the service starts playback of the
			// newly chosen track.
			PlayerConstants.songPaused = false;
		}
	}

	/**
	 * Mirrors next: at index 0 with 3 tracks, the index becomes 2.
	 */
	public static void previous(Context context) {
		if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
			if (PlayerConstants.playlist.size() > 0) {
				if (PlayerConstants.currentIndex > 0) {
					PlayerConstants.currentIndex--;
					PlayerConstants.serviceHandler.sendMessage(PlayerConstants.serviceHandler
							.obtainMessage());
				} else {
					PlayerConstants.currentIndex = PlayerConstants.playlist.size() - 1;
					PlayerConstants.serviceHandler.sendMessage(PlayerConstants.serviceHandler
							.obtainMessage());
				}
			}
			PlayerConstants.songPaused = false;
		}
	}
}
