/*
 * Downloads an audio file to the sdcard path as fileName.mp3 while keeping its state in step
 * across preferences, the AudioDao table, the application's download list,
 * DetailActivity.downloadingSongs, notifications and local broadcasts. onPreExecute sets the
 * downloading flags and saves a starting row through prepareDownload. doInBackground runs
 * downloadFile, whose progress reaches updateProgress, and onPostExecute passes to finishDownload,
 * which saves the finished row or falls back to handleError. handleError undoes the download
 * through rollbackDownload and deletes the partial file, while onCancelled resets the flag and
 * shuts down the HTTP connections.
 */
package com.bit.thansin.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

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

public class FileDownloadAUDIO extends AsyncTask {

	private String errorMessage = null;
	private boolean hasError = false;
	private AudioEntity audio;
	private Context context;
	private String title;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private HttpResponse response;
	private final HttpClient httpClient = new DefaultHttpClient();
	final HttpParams httpParams = httpClient.getParams();
	/**
	 * Highest percent reported so far; updateProgress only moves it upward.
	 */
	private volatile int progress;
	private NotificationHelper notificationHelper;
	/**
	 * Public so a caller can set it before execute: prepareDownload reads it in onPreExecute,
	 * before downloadFile can set it from a second URL.
	 */
	public boolean storeOnBookShelf;

	private HttpGet request;
	/**
	 * Set only in onCancelled; handleError uses it to choose the canceled text.
	 */
	private boolean cancelled = false;

	private ThanSinApplication app;

	public FileDownloadAUDIO(Context context, AudioEntity audio) {
		this.context = context;
		this.audio = audio;

		title = this.audio.audioTitle;
		prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		notificationHelper = new NotificationHelper(this.context);

		// The context passed in must be the application object itself, or this cast throws
		// ClassCastException.
		app = (ThanSinApplication) this.context;
	}

	protected String downloadFile(String... serverURLs) {
		// Any URL past the first only sets storeOnBookShelf; the first is the one downloaded.
		if (serverURLs.length > 1) {
			storeOnBookShelf = true;
			Log.e("ContentValues", "talent: ");
		}
		try {
			String serverURL = serverURLs[0];
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			ConnManagerParams.setTimeout(httpParams, 30000);

			request = new HttpGet(serverURL);
			response = httpClient.execute(request);

			final StatusLine status = response.getStatusLine();
			// A non-200 status clears the temporary download flag, closes the body and throws into
			// the IOException branch below.
			if (status.getStatusCode() != 200) {
				Util.saveTempDownloadFlag(context, audio.audioUniqIdx, false,
						false, false);

				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			}

			if (!new File(Constants.getSdcardPath(context)).exists()) {
				new File(Constants.getSdcardPath(context)).mkdirs();
			}

			InputStream input = response.getEntity().getContent();

			OutputStream output = new FileOutputStream(
					Constants.getSdcardPath(context) + "/" + audio.fileName
							+ ".mp3");

			int fileSize = (int) response.getEntity().getContentLength();

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// E.g. 1024 of 4096 bytes gives 25; updateProgress drops any value not above the
				// last one.
				publishProgress(new String[]{"" + (int) ((total * 100) / fileSize)});
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
		} catch (ClientProtocolException e) {
			errorMessage = e.getMessage();
			hasError = true;
			cancel(true);
			handleError();
		} catch (IOException e) {
			errorMessage = e.getMessage();
			hasError = true;
			handleError();
			cancel(true);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			hasError = true;
			cancel(true);
			handleError();
		}

		return errorMessage;
	}

	/**
	 * Clears every entry in the application's download list, not just this audio, before
	 * broadcasting the error and rolling back.
	 */
	public void handleError() {
		if (cancelled) {
			notificationHelper.showDownloadError(
					title + ", is canceled!", title, "is canceled!");
		} else {
			notificationHelper.showDownloadError(title
					+ ", download error!", "Connection error...", "Try again!");
		}

		this.app.getAudioDownloads().clear();
		DetailActivity.downloadingSongs.remove(audio.audioTitle);
		// Broadcast download error
		Intent intent = new Intent("download_status");
		intent.putExtra("error", true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		prefs.edit().putBoolean("downloading", false).commit();

		rollbackDownload();

		try {
			File file = new File(Constants.getSdcardPath(context) + "/"
					+ audio.fileName + ".mp3");
			// Removes the partly written mp3 so a later attempt starts from nothing.
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void finishDownload(String result) {

		// Losing the network counts as failure even when the transfer finished, and handleError
		// then deletes the file.
		if (!NetworkListener.isNetworkAvailable(context)) {
			handleError();
		} else if (hasError) {
			handleError();

			File file = new File(Constants.getSdcardPath(context) + "/"
					+ audio.fileName + ".mp3");
			file.delete();

		} else {
			prefsEditor.putBoolean("downloading", false).commit();
			AudioDao audioDao;
			try {
				audioDao = new AudioDao(DatabaseHelper.getInstance(context));

				try {
					// A null sampleLink throws here and takes the catch, so empty and null both
					// get the same default.
					if (audio.sampleLink.equalsIgnoreCase("")) {
						audio.sampleLink = "http://www.google.com";
					}
				} catch (Exception e) {
					e.printStackTrace();
					audio.sampleLink = "http://www.google.com";
				}

				// Marks the row as downloaded and bought, no longer a sample or in progress,
				// stamped with the current time.
				audio.downloaded = 1;
				audio.downloading = 0;
				audio.sample = 0;
				audio.buy = 1;
				audio.date = Time.currentTimestamp();

				try {
					audioDao.save(audio);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Success sends true here; rollbackDownload sends the same filter with false and
				// DOWNLOAD_ERROR set.
				Intent intent = new Intent("RECIEVER_FILTER_AUDIO_DOWNLOADED");
				intent.putExtra(
						"RECIEVER_MESSAGE",
						"RECIEVER_MESSAGE_FINISH");
				intent.putExtra(
						"BOUGHT_BOOK_VALUE",
						true);
				intent.putExtra("DOWNLOAD_TITLE", audio.audioTitle);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

				notificationHelper.showDownloadComplete(title);

				Util.saveTempDownloadFlag(context, audio.audioUniqIdx, false,
						false, false);

				// Free audio also opens FBUtil's invite dialog on the activity the application
				// currently holds; any failure there is only printed.
				if (audio.price.equalsIgnoreCase("Free")) {

					try {
						Activity activity = ((ThanSinApplication) context
								.getApplicationContext()).getActivity();

						FBUtil fbutil = new FBUtil();
						fbutil.showInviteDialog(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Remove to downloadsingsongs!
		this.app.getAudioDownloads().remove(audio.audioUniqIdx);
	}

	/**
	 * Resets the temp flag and the row's downloading state, then deletes the row when
	 * storeOnBookShelf is set, otherwise clears downloadingSongs.
	 */
	public void rollbackDownload() {

		Util.saveTempDownloadFlag(context, audio.audioUniqIdx, false, false,
				false);

		// remove download song info from application class
		this.app.setAudioDownloads(null);
		AudioDao audioDao;
		try {
			audioDao = new AudioDao(DatabaseHelper.getInstance(context));
			audio.downloading = 0;
			audioDao.updateAudio(audio);

			if (storeOnBookShelf) {
				Log.e("ContentValues", "StoreOnBookShelf: ");
				audioDao.delete(audio);
			} else {
				DetailActivity.downloadingSongs.clear();
			}
			Intent intent = new Intent("RECIEVER_FILTER_AUDIO_DOWNLOADED");
			intent.putExtra(
					"RECIEVER_MESSAGE",
					"RECIEVER_MESSAGE_FINISH");
			intent.putExtra(
					"BOUGHT_BOOK_VALUE",
					false);
			intent.putExtra("DOWNLOAD_ERROR", true);
			intent.putExtra("DOWNLOAD_TITLE", audio.audioTitle);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * E.g. updates of 3, 3, 4 refresh the notification and broadcast download_status only for 3
	 * and 4.
	 */
	public void updateProgress(String... prog) {
		int temp = Integer.parseInt(prog[0]);
		if (progress < temp) {
			progress = temp;
			notificationHelper.updateProgress(progress);
			Intent intent = new Intent("download_status");
			intent.putExtra("progress_count", progress);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * Saves the audio as bought but not yet downloaded, with an empty sampleLink, unless
	 * storeOnBookShelf is set, in which case its row is deleted.
	 */
	public void prepareDownload() {

		try {
			AudioDao audioDao;
			audio.sampleLink = "";
			audio.downloaded = 0;
			audio.downloading = 0;
			audio.sample = 0;
			audio.date = Time.currentTimestamp();
			audioDao = new AudioDao(DatabaseHelper.getInstance(context));

			if (storeOnBookShelf) {
				Log.e("ContentValues", "StoreOnBookShelf: ");
				audioDao.delete(audio);
			} else {
				audio.buy = 1;

				audioDao.save(audio);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadFile((String[]) params);
	}

	@Override
	public void onProgressUpdate(Object[] values) {
		updateProgress((String[]) values);
	}

	@Override
	protected void onCancelled() {
		// Marks the task as failed and canceled, then closes the client's connections.
		prefs.edit().putBoolean("downloading", false).commit();
		hasError = true;
		cancelled = true;
		cancel(false);
		if (hasError) {
			try {
				httpClient.getConnectionManager().closeExpiredConnections();
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPostExecute(Object result) {
		finishDownload((String) result);
	}

	@Override
	protected void onPreExecute() {

		// The downloading flag is set only with a network, but the notification and temp flag are
		// set regardless.
		if (NetworkListener.isNetworkAvailable(context)) {
			prefsEditor.putBoolean("downloading", true).commit();
		}
		notificationHelper.showOngoingNotification(title
				+ " starts downloading", title, "Downloading...");

		Util.saveTempDownloadFlag(context, audio.audioUniqIdx, true, true, false);

		prepareDownload();
	}

}
