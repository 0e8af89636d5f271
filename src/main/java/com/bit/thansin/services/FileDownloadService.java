/*
 * Downloads one media file per queued intent on the IntentService worker thread and copies it from
 * a URL into a directory while driving a progress notification. onHandleIntent resets the shared
 * percent fields and checks connectivity. It then opens the connection and copies the body in 1 KB
 * chunks, pushing each new whole-percent value to NotificationHelper. A completion notification
 * follows only when percent reached 100. An IOException during the transfer raises the same
 * connection-error notification as having no network.
 */
package com.bit.thansin.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.util.NetworkListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadService extends IntentService {

	private NotificationHelper notificationHelper;
	private String songName ;
	private boolean isVideo;
	public static String songIdExtra = "SONG_ID";
	public static String isVideoExtra = "IS_VIDEO";
	
	private long percent;
	private long lastPercent;
	
	private Context context;
	
	public FileDownloadService() {
		super("FileDownloadService");
	}

	/**
	 * Titles the error with the song name of the intent being handled, so it relies on
	 * onHandleIntent having set songName first.
	 */
	public void showConnectionError() {
		notificationHelper.showDownloadError(songName + ", download error!",
				"Connection error...", "Try again!");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		context = this.getApplicationContext();
		notificationHelper = new NotificationHelper(context);
		songName = intent.getStringExtra("SONG_NAME");
		isVideo = intent.getBooleanExtra(isVideoExtra, false);
		// Each queued download starts from 0, not from the previous one's percent.
		percent = 0;
		lastPercent = 0;
		if(!NetworkListener.isConnected(context)){
			showConnectionError();
		}else{
		notificationHelper.showOngoingNotification(songName + " starts downloading", songName,
				"Downloading...");
		String fileUrl = intent.getStringExtra("DOWNLOAD_URL");
		String destinationPath = intent.getStringExtra("DESTINATION_PATH");
		String songId = intent.getStringExtra(songIdExtra);
		File file = new File(destinationPath);
		// mkdir creates only the last directory level, so the parent of destinationPath must
		// already exist.
		if (!file.exists())
			file.mkdir();
		try {

			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();
			connection.connect();

			int fileLength = connection.getContentLength();
			InputStream input = new BufferedInputStream(
					connection.getInputStream());
			OutputStream output;
			if(isVideo){
				// The output name joins destinationPath, song name and song id with no separator,
				// so destinationPath supplies its own trailing separator; the video completion
				// below rebuilds the same string.
				output = new FileOutputStream(destinationPath
						+ songName + songId + ".mp4");
			}else{
				output = new FileOutputStream(destinationPath
						+ songName + songId + ".mp3");
			}
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// Without a known length (e.g. a chunked reply) the percent waits for the end.
				if (fileLength > 0)
					percent = (total * 100) / fileLength;
				// Only rises are forwarded, so several chunks within the same percent post the
				// notification once.
				if (percent > lastPercent) {
					lastPercent = percent;
					notificationHelper.updateProgress((int) percent);
				}
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			if (fileLength <= 0)
				percent = 100;
		} catch (IOException e) {
			e.printStackTrace();
			showConnectionError();
		}
		// A transfer that threw keeps percent below 100, so no completion notice follows the error
		// one.
		if (percent == 100 && isVideo) {
			notificationHelper.showVideoDownloadComplete(songName, destinationPath+songName+songId+".mp4");
		} else if (percent == 100) {
			notificationHelper.showDownloadComplete(songName);
		}
		

		}
	}
}
