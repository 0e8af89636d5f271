/*
 * Turns incoming broadcasts into player commands. Media-button key events are handled as well as
 * custom action strings, five of which the service's notification buttons send. Only key-down
 * events act, and the play/pause key toggles according to PlayerConstants.songPaused. The delete
 * action stops the service, marks playback paused and resets the widget to a placeholder item.
 * widget_play starts the service when it is not running and sends play when it is;
 * widget_album_artist opens AudioPlaybackActivity.
 */
package com.bit.media.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bit.media.AudioOneCellWidget;
import com.bit.media.AudioPlaybackActivity;
import com.bit.media.controls.Controls;
import com.bit.media.service.SongService;
import com.bit.media.util.MediaItem;
import com.bit.media.util.PlayerConstants;
import com.bit.media.util.UtilFunctions;

public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The key event is read from EXTRA_KEY_EVENT. Ignoring everything but ACTION_DOWN makes
		// one press act once, not once for down and again for up.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (event.getKeyCode()) {
			// The headset hook and play/pause keys share one toggle: songPaused false means
			// playing, so pause is sent; otherwise play is sent.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// headset play, pause
				if (!PlayerConstants.songPaused) {
					Controls.pause(context);
				} else {
					Controls.play(context);
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				// next button
				Controls.next(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				// previous button
				Controls.previous(context);
				break;
			default:
				break;
			}
		} else if (intent.getAction().equals(
				"com.bit.media.play.thansin")) {
			Controls.play(context);
		} else if (intent.getAction().equals(
				"com.bit.media.pause.thansin")) {
			Controls.pause(context);
		} else if (intent.getAction().equals(
				"com.bit.media.next.thansin")) {
			Controls.next(context);
		} else if (intent.getAction().equals(
				"com.bit.media.delete.thansin")) {
			// Stopping the service ends playback, and setting songPaused makes a later toggle key
			// send play. The widget receives a new item whose only field set is its title.
			context.stopService(new Intent(context, SongService.class));
			PlayerConstants.songPaused = true;
			MediaItem item = new MediaItem();
			item.setTitle("Examplebooks audio book control");
			AudioOneCellWidget.updateWidget(context,
					AppWidgetManager.getInstance(context), item, 0);
		} else if (intent.getAction().equals(
				"com.bit.media.previous.thansin")) {
			Controls.previous(context);
		} else if (intent.getAction().equals(
				"com.bit.media.widget_play.thansin")) {
			// Starting the service runs onStartCommand, which plays the current track and creates
			// the handlers that Controls.play needs. Once the service is running, a plain play
			// message is enough.
			if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
				context.startService(new Intent(context, SongService.class));
				PlayerConstants.songPaused = false;
			} else {
				Controls.play(context);
			}
		} else if (intent.getAction().equals(
				"com.bit.media.widget_album_artist.thansin")) {
			Intent intent2 = new Intent(context, AudioPlaybackActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context, which is not an
			// activity.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}
}
