/*
 * Foreground service that owns one MediaPlayer and plays PlayerConstants.playlist at currentIndex.
 * onStartCommand loads the playlist if it is empty, starts the current track, shows the
 * notification and installs three handlers in PlayerConstants (track change, play/pause and seek)
 * through which Controls reaches the service. A Timer fires once a second, and progressHandler
 * then forwards position, duration and percent to PlayerConstants.playerHandler. A call-state
 * listener pauses playback during calls and resumes it afterwards unless the user paused. When a
 * track completes, Controls.next is called, so playback advances and wraps to the first track.
 */
package com.bit.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.bit.media.AudioOneCellWidget;
import com.bit.media.AudioPlaybackActivity;
import com.bit.media.controls.Controls;
import com.bit.media.util.MediaItem;
import com.bit.media.util.PlayerConstants;
import com.bit.media.util.UtilFunctions;
import com.bit.thansin.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SongService extends Service implements
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * One player is reused across tracks through reset in startPlayback. onDestroy sets it to
	 * null, and the handlers check for null before use.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Registered in onCreate for call-state changes and removed in onDestroy.
	 */
	public InCallListener inCallListener;
	AudioManager audioManager;

	/**
	 * Every startForeground call uses the same id, so each new notification replaces the previous
	 * one.
	 */
	int notificationId = 1112;

	/**
	 * Created in onCreate and cancelled in onDestroy. A cancelled java.util.Timer cannot schedule
	 * again, so each service instance needs a fresh one.
	 */
	private static Timer timer;
	/**
	 * Replaced for each track in startPlayback and quit in onDestroy.
	 */
	private HandlerThread handlerThread;
	/**
	 * Kept so that the next track can cancel this track's ticks.
	 */
	private TimerTask progressTask;

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is started, never bound, so binding returns null.
		return null;
	}

	@Override
	public void onCreate() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		timer = new Timer();
		// At the end of the last track, Controls.next wraps to index 0 and posts to
		// serviceHandler, which starts that track.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				Controls.next(getApplicationContext());
			}
		});
		try {
			inCallListener = new InCallListener();
			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			mgr.listen(inCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			/*
			 * Without the phone state permission playback is simply not
			 * paused during calls.
			 */
		}
		// Updates the widget's enabled state as soon as the service exists.
		refreshWidget();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The call listener goes with the player, so a call after destruction finds no listener.
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(inCallListener,
				PhoneStateListener.LISTEN_NONE);
		if (handlerThread != null) {
			handlerThread.quit();
		}
		// Cancelling the timer stops the progress ticks before the player is released.
		timer.cancel();
		// The player is stopped before it is released, and nulling it makes the handlers' null
		// checks skip their work.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Stopping the service on low memory leads to onDestroy, which releases the player.
		stopSelf();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// If the playlist is still empty after loading, get throws. The catch below logs it,
			// and none of the three handlers are installed.
			if (PlayerConstants.playlist.size() <= 0) {
				PlayerConstants.playlist = UtilFunctions
						.loadMediaItems(getApplicationContext());
			}
			MediaItem mediaItem = PlayerConstants.playlist
					.get(PlayerConstants.currentIndex);
			String path = mediaItem.getPath();
			startPlayback(path, mediaItem);
			showNotification();
			// All handlers are recreated on every start command, replacing earlier ones.
			// serviceHandler reads the currentIndex that Controls has already moved and refreshes
			// the notification before starting that track.
			PlayerConstants.serviceHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					MediaItem mediaItem = PlayerConstants.playlist
							.get(PlayerConstants.currentIndex);
					String path = mediaItem.getPath();
					showNotification();
					try {
						startPlayback(path, mediaItem);
						AudioPlaybackActivity.refreshPlayerViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			// pausedByUser marks a user pause, so the call listener will not resume it when a
			// call ends. Unknown messages change nothing but still refresh the notification.
			PlayerConstants.playPauseHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					String message = (String) msg.obj;
					if (mediaPlayer != null) {
						if (message.equalsIgnoreCase(getResources().getString(
								R.string.message_play))) {
							PlayerConstants.songPaused = false;
							PlayerConstants.pausedByUser = false;
							mediaPlayer.start();
						} else if (message.equalsIgnoreCase(getResources()
								.getString(R.string.message_pause))) {
							PlayerConstants.songPaused = true;
							PlayerConstants.pausedByUser = true;
							mediaPlayer.pause();
						}
						showNotification();

						try {
							AudioPlaybackActivity.updatePlayPauseButtons();
						} catch (Exception e) {
						}
					}
					return false;
				}
			});
			// msg.what carries the percent sent by Controls.seek.
			PlayerConstants.seekHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					seekToPercent(msg.what);
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The system does not recreate this service after killing it, so it restarts only through
		// an explicit startService.
		return START_NOT_STICKY;
	}

	@SuppressLint("NewApi")
	private void startPlayback(String path, MediaItem mediaItem) {
		try {
			// Each track replaces the previous track's thread, so only one stays running.
			if (handlerThread != null) {
				handlerThread.quit();
			}
			handlerThread = new HandlerThread("PlaybackService",
					Thread.MAX_PRIORITY);
			handlerThread.start();

			// The player is reset to the idle state, the only state that accepts setDataSource.
			// prepare is synchronous and returns once the file is ready to start.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// First tick at once, then every 1000 ms; the previous track's ticks stop.
			if (progressTask != null) {
				progressTask.cancel();
			}
			progressTask = new ProgressTask();
			timer.scheduleAtFixedRate(progressTask, 0, 1000);
		} catch (IOException e) {
			// Only IOException is handled here; other exceptions reach the caller's catch.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer's thread and only posts a message, so progressHandler touches the player
	 * on the thread that built the service.
	 */
	private class ProgressTask extends TimerTask {

		public void run() {
			progressHandler.sendEmptyMessage(0);
		}
	}

	private final Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {

				// Example: at 30000 ms of 120000 ms, 3000000 / 120000 gives 25. Multiplying first
				// keeps integer division from truncating to 0. A zero duration throws
				// ArithmeticException, which is caught, and the percent stays 0.
				int progressPercent = 0;
				try {
					progressPercent = mediaPlayer.getCurrentPosition() * 100
							/ mediaPlayer.getDuration();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Order is current ms, duration ms, then percent, and the receiver of
				// playerHandler must read the same order. A failed send is ignored.
				Integer[] mBundle = { mediaPlayer.getCurrentPosition(),
						mediaPlayer.getDuration(), progressPercent };

				try {
					PlayerConstants.playerHandler.sendMessage(PlayerConstants.playerHandler
							.obtainMessage(0, mBundle));
				} catch (Exception e) {
				}
			}
		}
	};

	private class InCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Not in call: Play music
			case TelephonyManager.CALL_STATE_IDLE:
				// Resumes only playback that the call listener paused; a user pause sets
				// pausedByUser, which blocks this branch.
				if (!mediaPlayer.isPlaying() && !PlayerConstants.pausedByUser) {
					PlayerConstants.songPaused = false;
					mediaPlayer.start();
					showNotification();
					try {
						AudioPlaybackActivity.updatePlayPauseButtons();
					} catch (Exception e) {
					}
				}
				break;

			// A call is ringing, dialing, active or on hold
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				// Sets songPaused but not pausedByUser, so the idle state can resume playback
				// later.
				if (mediaPlayer.isPlaying()) {
					PlayerConstants.songPaused = true;
					mediaPlayer.pause();
					showNotification();
					try {
						AudioPlaybackActivity.updatePlayPauseButtons();
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Focus changes are received but change nothing.
	 */
	@Override
	public void onAudioFocusChange(int arg0) {
	}

	/** Shows the ongoing playback notification and updates the widget */
	@SuppressLint("NewApi")
	private void showNotification() {
		// The title becomes the notification title, and together with the artist it forms the row
		// text: title "A" and artist "B" give "A (B )".
		String songName = PlayerConstants.playlist
				.get(PlayerConstants.currentIndex).getTitle();

		String albumName = PlayerConstants.playlist
				.get(PlayerConstants.currentIndex).getArtist();

		RemoteViews expandedView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.status_bar_expanded);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext()).setSmallIcon(R.drawable.icon)
				.setContentTitle(songName);

		Notification notification = builder.build();

		setListeners(expandedView);

		// The custom layout replaces the built notification's content view.
		notification.contentView = expandedView;
		// A pause button shows while playing and a play button while paused, so a click always
		// sends the action opposite to the current state.
		if (PlayerConstants.songPaused) {
			notification.contentView.setViewVisibility(R.id.btn_notification_play_pause,
					View.GONE);
			notification.contentView.setViewVisibility(R.id.btn_notification_play,
					View.VISIBLE);
		} else {
			notification.contentView.setViewVisibility(R.id.btn_notification_play_pause,
					View.VISIBLE);
			notification.contentView.setViewVisibility(R.id.btn_notification_play,
					View.GONE);
		}

		notification.contentView.setTextViewText(R.id.tv_song_name, songName + " (" + albumName + " )");

		// The ongoing flag together with startForeground keeps the notification pinned while the
		// service runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		startForeground(notificationId, notification);

		updateWidget(PlayerConstants.playlist.get(PlayerConstants.currentIndex));
	}

	private void updateWidget(MediaItem playerSong) {
		AudioOneCellWidget.updateWidget(SongService.this,
				AppWidgetManager.getInstance(SongService.this), playerSong, 0);
	}

	/** this method refresh the widget show data */
	public void refreshWidget() {
		AudioOneCellWidget.updateEnabledState(SongService.this,
				AppWidgetManager.getInstance(SongService.this));

	}

	/** this method change song time */
	public void seekToPercent(int percent) {
		// Example: a duration of 200000 ms at 25 percent gives 50000 ms. Using long keeps duration
		// * percent from overflowing int on long tracks.
		long duration = mediaPlayer.getDuration();
		long equivalantMs = duration * percent / 100;// percentage equavalent
														// miliseconds
		mediaPlayer.seekTo((int) equivalantMs);
	}

	public void setListeners(RemoteViews view) {
		// These action strings are the ones NotificationBroadcast matches.
		Intent previous = new Intent("com.bit.media.previous.thansin");
		Intent delete = new Intent("com.bit.media.delete.thansin");

		Intent pause = new Intent("com.bit.media.pause.thansin");

		Intent next = new Intent("com.bit.media.next.thansin");
		Intent play = new Intent("com.bit.media.play.thansin");

		// All five PendingIntents use request code 0 but different actions, so they stay distinct;
		// FLAG_UPDATE_CURRENT reuses an existing one with the same action.
		view.setOnClickPendingIntent(R.id.btn_notification_previous,
				PendingIntent.getBroadcast(getApplicationContext(), 0,
						previous, PendingIntent.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.btn_notification_close,
				PendingIntent.getBroadcast(getApplicationContext(), 0, delete,
						PendingIntent.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.btn_notification_play_pause,
				PendingIntent.getBroadcast(getApplicationContext(), 0, pause,
						PendingIntent.FLAG_UPDATE_CURRENT));

		view.setOnClickPendingIntent(R.id.btn_notification_next,
				PendingIntent.getBroadcast(getApplicationContext(), 0, next,
						PendingIntent.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.btn_notification_play,
				PendingIntent.getBroadcast(getApplicationContext(), 0, play,
						PendingIntent.FLAG_UPDATE_CURRENT));

	}
}
