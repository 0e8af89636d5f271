/*
 * Downloads one image from the URL given to execute into the message cache folder as
 * imageName.jpg, then shows an image notification and stores the message id in
 * PUSH_MESSAGE2_LAST_ID. The constructor chosen decides between link and issue notifications.
 * doInBackground runs downloadImage off the main thread, and onPostExecute hands its result to
 * showResult. Any failure calls cancel(true), so AsyncTask runs onCancelled instead of
 * onPostExecute: no notification appears and the id stays unstored, leaving the message for the
 * next poll.
 */
package com.bit.thansin.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bit.thansin.APPLog;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadImage extends AsyncTask {

	private HttpResponse response;
	/**
	 * Each task owns its own client, built at construction, whose params are set in downloadImage.
	 */
	private final HttpClient httpClient = new DefaultHttpClient();
	final HttpParams httpParams = httpClient.getParams();
	private Context context;
	private SharedPreferences prefs;
	private String errorMessage = null;
	private String title;
	private String message;
	private String issueType;
	private String issueId;
	private String url;
	private boolean hasError = false;
	private boolean urlNotification = false;
	private String imageName;
	private int notificationSize;
	private int messageId = 0;

	/**
	 * Issue variant: urlNotification stays false, so showResult picks the issue notifications.
	 */
	public DownloadImage(Context context, int id, int notificationSize,
			String imageName, String title, String message, String issueType,
			String issueId) {
		this.context = context;
		prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		this.imageName = imageName;
		this.title = title;
		this.message = message;
		this.issueType = issueType;
		this.issueId = issueId;
		this.notificationSize = notificationSize;
		this.messageId = id;
	}
	
	/**
	 * Link variant: the urlNotification flag picks the link notifications in showResult.
	 */
	public DownloadImage(Context context, int id, int notificationSize,
			String imageName, boolean urlNotification, String url,
			String title, String message) {
		this.context = context;
		prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		this.imageName = imageName;
		this.title = title;
		this.message = message;
		this.urlNotification = urlNotification;
		this.url = url;
		this.notificationSize = notificationSize;
		this.messageId = id;
	}

	protected String downloadImage(String... urls) {

		APPLog.info("Noti", "Image is downloading!");
		try {
			String serverURL = urls[0];
			// Timeouts are 3 s to connect, 30 s per socket read and 30 s to obtain a pooled
			// connection.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			ConnManagerParams.setTimeout(httpParams, 30000);
			HttpGet request = new HttpGet(serverURL);

			response = httpClient.execute(request);

			StatusLine status = response.getStatusLine();
			// Any status other than 200 closes the body stream and throws, and the catches below
			// turn that into an error.
			if (status.getStatusCode() != 200) {
				response.getEntity().getContent().close();
				throw new IOException(status.getReasonPhrase());
			}

			if (!new File(Constants.getMessageCachePath(context)).exists()) {
				new File(Constants.getMessageCachePath(context)).mkdirs();
			}

			InputStream input = response.getEntity().getContent();

			// The fixed file name means each download overwrites the previous image with the same
			// imageName.
			OutputStream output = new FileOutputStream(
					Constants.getMessageCachePath(context) + "/" + imageName
							+ ".jpg");

			int fileSize = (int) response.getEntity().getContentLength();

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// Percent done from bytes read, e.g. 512 of 2048 bytes gives 25; an unknown length
				// of -1 yields negative values, which the empty updateProgress ignores.
				publishProgress(new String[]{"" + (int) ((total * 100) / fileSize)});
				output.write(data, 0, count);
			}

			output.flush();
			output.close();

		} catch (ClientProtocolException e) {
			// Every failure records the message, flags hasError and cancels the task.
			errorMessage = e.getMessage();
			hasError = true;
			cancel(true);

		} catch (IOException e) {
			errorMessage = e.getMessage();
			hasError = true;
			cancel(true);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			hasError = true;
			cancel(true);
		}

		// Null on success, otherwise the failure message.
		return errorMessage;
	}

	public void updateProgress(String... prog) {

	}

	/**
	 * notificationSize 1 or 2 selects the notification; any other value shows nothing but still
	 * stores the id.
	 */
	protected void showResult(String result) {
		if (hasError) {
			APPLog.info("Noti", "Image downloading error!");
		} else {
			APPLog.info("Noti", "Image downloading completed!");
			if(urlNotification){
				if (notificationSize == 2) {
					NotificationHelper.showBigPictureUrlNotification(context,
							url, title, message);
				} else if (notificationSize == 1){
					NotificationHelper.showCustomUrlNotification(context, url, title,
							message);
				}
			}else{
				if (notificationSize == 2) {
					NotificationHelper.showBigPictureMusicNotification(context, title,
							message, issueType, issueId);
				} else if (notificationSize == 1){
					NotificationHelper.showCustomMusicNotification(context, title, message,
							issueType, issueId);
				}
			}	
			// Stored after the notification so a later poll with the same idx shows nothing more.
			prefs.edit().putInt("PUSH_MESSAGE2_LAST_ID", messageId).commit();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute passes a String[], so the cast holds; only the first URL is used.
		return downloadImage((String[]) params);
	}

	@Override
	public void onProgressUpdate(Object[] values) {
		updateProgress((String[]) values);
	}

	@Override
	protected void onCancelled() {
		// Runs after a failed download, since cancel(true) was called inside doInBackground.
		APPLog.info("Noti", "Image downloading canceled!");
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		APPLog.info("Noti", "Image download preparing!");
	}

}
