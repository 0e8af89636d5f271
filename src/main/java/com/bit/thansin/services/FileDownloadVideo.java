/*
 * Downloads the purchased file for one AudioEntity as an AsyncTask and keeps notifications,
 * preferences, the database and listening screens in step with it. onPreExecute marks the download
 * as running. doInBackground streams the HTTP body into <sdcard path>/<fileName>.mp3 and publishes
 * percent values. onPostExecute either records the entity as downloaded or takes the error path.
 * Errors and cancellation clear the "downloading" preference, the temp flag, the downloading list
 * and the application map, and delete the partial file. The context passed in must be the
 * ThanSinApplication instance, since the constructor casts it.
 */
package com.bit.thansin.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.facebook.FBUtil;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Time;
import com.bit.thansin.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadVideo extends AsyncTask {
	private HttpResponse response;
	/**
	 * Highest percent reported so far; updateProgress compares against it to drop repeats.
	 */
	private volatile int progress;

	/**
	 * One client per task; onCancelled shuts down its connection manager, so the client is not
	 * usable after cancellation.
	 */
	private final HttpClient client = new DefaultHttpClient();
	final HttpParams params = client.getParams();
	private HttpGet request;

	/**
	 * Holds the caught exception's message and is returned from downloadFile; null means the copy
	 * ended without an exception.
	 */
	private String errorMessage = null;
	private boolean failed = false;
	private boolean cancelled = false;

	private Context context;
	private AudioEntity audioEntity;
	private String title;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private NotificationHelper notificationHelper;

	private ThanSinApplication app;

	public FileDownloadVideo(Context context, AudioEntity audioEntity) {
		this.context = context;
		this.audioEntity = audioEntity;
		this.title = this.audioEntity.audioTitle;
		preferences = context.getSharedPreferences("thansin", 0);
		editor = preferences.edit();
		notificationHelper = new NotificationHelper(this.context);
		app = (ThanSinApplication) this.context;
	}

	protected String downloadFile(String... url) {

		try {
			String myUrl = url[0];
			// Allows 3 s to connect, 30 s between reads and 30 s to get a pooled connection; a
			// stalled server surfaces as an IOException below.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			ConnManagerParams.setTimeout(params, 30000L);
			request = new HttpGet(myUrl);
			response = client.execute(request);
			StatusLine status = response.getStatusLine();
			// A non-200 status clears the temp flag, closes the body to release the connection and
			// becomes an IOException with the reason phrase, which the handlers below route to the
			// error path.
			if (status.getStatusCode() != 200) {
				Util.saveTempDownloadFlag(context, audioEntity.audioUniqIdx,
						false, false, false);
				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			}

			if (!new File(Constants.getSdcardPath(context)).exists()) {
				String filePath = Constants.getSdcardPath(context);
				File file = new File(filePath);
				file.mkdirs();
			}

			InputStream inputStream = response.getEntity().getContent();

			OutputStream outputStream = new FileOutputStream(
					Constants.getSdcardPath(context) + "/"
							+ audioEntity.fileName + ".mp3");

			long total = 0;
			int count;

			int lenghtOfFile = (int) response.getEntity().getContentLength();
			byte data[] = new byte[1024];

			while ((count = inputStream.read(data)) != -1) {
				total += count;
				// Example: with a length of 4096, the first 1024-byte chunk gives 25 and the
				// fourth gives 100; every value is published and updateProgress drops those that
				// do not rise.
				int p = (int) ((total * 100) / lenghtOfFile);
				publishProgress(new String[] { "" + p });
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
			outputStream.close();

		} catch (ClientProtocolException e) {
			// Each failure records the message, sets failed, runs the error handling here on the
			// worker thread and requests cancellation, after which AsyncTask delivers onCancelled
			// instead of onPostExecute.
			errorMessage = e.getMessage();
			failed = true;
			cancel(true);
			handleDownloadError();
		} catch (IOException e) {
			errorMessage = e.getMessage();
			failed = true;
			handleDownloadError();
			cancel(true);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			failed = true;
			cancel(true);
			handleDownloadError();
		}
		return errorMessage;
	}

	/**
	 * The cancelled flag, set only in onCancelled, picks the "canceled" text over the
	 * connection-error text. The method then broadcasts the error on "download_status", clears the
	 * "downloading" preference, resets the stored state and removes the partly written file.
	 */
	public void handleDownloadError() {
		if (cancelled) {
			notificationHelper.showDownloadError(title + ", is canceled!", title,
					"is canceled!");
		} else {
			notificationHelper.showDownloadError(title + ", download error!",
					"Connection error...", "Try again!");
		}

		Intent intent = new Intent("download_status");
		intent.putExtra("error", true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		preferences.edit().putBoolean("downloading", false).commit();

		resetDownloadState();
		// deleting incomplete file
		try {
			File f = new File(Constants.getSdcardPath(context) + "/"
					+ audioEntity.fileName + ".mp3");
			if (f.exists())
				f.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called with downloadFile's result once the task completes; a lost connection at this point
	 * counts as a failure even if the copy ended.
	 */
	protected void finishDownload(String result) {
		if (!NetworkListener.isConnected(context)) {
			handleDownloadError();
		} else {
			if (failed) {
				handleDownloadError();
				new File(Constants.getSdcardPath(context) + "/"
						+ audioEntity.fileName + ".mp3").delete();
			} else {

				editor.putBoolean("downloading", false).commit();
				try {
					AudioDao audioDAO = new AudioDao(
							DatabaseHelper.getInstance(context));
					// Marks the row as a bought, fully downloaded, non-sample item stamped with
					// the current time, so the database shows it as owned.
					audioEntity.downloaded = 1;
					audioEntity.downloading = 0;
					audioEntity.sample = 0;
					audioEntity.buy = 1;
					audioEntity.date = Time.currentTimestamp();
					try {
						audioDAO.save(audioEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(
							"RECIEVER_FILTER_AUDIO_DOWNLOADED");
					intent.putExtra("RECIEVER_MESSAGE",
							"RECIEVER_MESSAGE_FINISH");
					// true tells receivers the item is now bought, unlike the false sent on the
					// error paths.
					intent.putExtra("BOUGHT_BOOK_VALUE", true);
					intent.putExtra("DOWNLOAD_TITLE", audioEntity.audioTitle);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
					notificationHelper.showDownloadComplete(title);
					DetailActivity.downloadingSongs.remove(audioEntity.audioTitle);
					Util.saveTempDownloadFlag(context,
							audioEntity.audioUniqIdx, false, false, false);

					// Only free items open the invite dialog, on the activity the application
					// currently holds; a failure there is logged and the download still counts as
					// done.
					if (audioEntity.price.equalsIgnoreCase("Free")) {
						try {
							// start to ask for invite
							Activity activity = ((ThanSinApplication) context
									.getApplicationContext()).getActivity();
							FBUtil fb = new FBUtil();
							fb.showInviteDialog(activity);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Runs on every outcome; any exception here, such as from an absent map, is ignored.
		try {
			app.getVideoDownloads().remove(audioEntity.audioUniqIdx);
		} catch (Exception ex) {

		}
	}

	/**
	 * Rolls back every marker of an in-progress download: the temp flag, the database downloading
	 * column, the downloadingSongs list and the application map. It then broadcasts a finish with
	 * DOWNLOAD_ERROR true. A SQLException skips the steps after it, including the broadcast.
	 */
	public void resetDownloadState() {
		Util.saveTempDownloadFlag(context, audioEntity.audioUniqIdx, false,
				false, false);
		try {

			AudioDao audioDAO = new AudioDao(DatabaseHelper.getInstance(context));
			audioEntity.downloading = 0;
			audioDAO.updateAudio(audioEntity);
			DetailActivity.downloadingSongs.remove(audioEntity.audioTitle);
			try {
				app.getVideoDownloads().remove(audioEntity.audioUniqIdx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent("RECIEVER_FILTER_AUDIO_DOWNLOADED");
			intent.putExtra("RECIEVER_MESSAGE", "RECIEVER_MESSAGE_FINISH");
			intent.putExtra("BOUGHT_BOOK_VALUE", false);
			intent.putExtra("DOWNLOAD_ERROR", true);
			intent.putExtra("DOWNLOAD_TITLE", audioEntity.audioTitle);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only strictly higher values go out: inputs 10, 10, 12 update the notification and broadcast
	 * progress_count twice, at 10 and 12.
	 */
	public void updateProgress(String... progress) {
		int per = Integer.parseInt(progress[0]);
		if (this.progress < per) {
			this.progress = per;
			notificationHelper.updateProgress(this.progress);
			Intent intent = new Intent("download_status");
			intent.putExtra("progress_count", this.progress);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	@Override
	protected Object doInBackground(Object[] object) {
		return downloadFile((String[]) object);
	}

	@Override
	protected void onCancelled() {

		// Clears the running flag, marks the task failed and cancelled, and shuts down the HTTP
		// client's connections.
		preferences.edit().putBoolean("downloading", false).commit();

		this.failed = true;
		this.cancelled = true;
		this.cancel(false);
		if (this.failed) {
			try {
				client.getConnectionManager().closeExpiredConnections();
				client.getConnectionManager().shutdown();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		finishDownload((String) result);
	}

	/**
	 * The "downloading" preference is set only when a network is present, while the notification
	 * and the temp flag (true, true, false) are set in every case.
	 */
	@Override
	protected void onPreExecute() {
		if (NetworkListener.isConnected(context)) {
			editor.putBoolean("downloading", true).commit();
		}
		notificationHelper.showOngoingNotification(title + " starts downloading", title,
				"Downloading...");
		
		Util.saveTempDownloadFlag(context, audioEntity.audioUniqIdx, true, true,
				false);

	}

	@Override
	public void onProgressUpdate(Object[] object) {
		updateProgress((String[]) object);
	}

}
