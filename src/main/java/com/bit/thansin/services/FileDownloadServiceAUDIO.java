/*
 * Runs a purchase transaction for one AudioEntity and, when the server accepts it, starts the file
 * download. onHandleIntent builds a JSON request from the intent's password and promotion code
 * plus account ids kept in the "thansin" preferences. It logs a copy without the password and
 * hands off to the inner AsyncTask. That task posts the body and parses result, checksum and
 * download link into the service's fields. It then branches on the stored result: 1 starts a
 * FileDownloadVideo task, and anything else broadcasts a finish intent and clears the song's
 * downloading markers.
 */
package com.bit.thansin.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadServiceAUDIO extends IntentService {

	private NotificationHelper notificationHelper;
	private AudioEntity audioEntity;

	private String checksum = "";
	private ThanSinApplication app;
	private String downloadLink = "";
	private int result = 0;
	private String message = "";
	private String serverUrl;
	private String password;
	private String promotion;
	private SharedPreferences preferences;
	private JSONObject requestBody;

	public FileDownloadServiceAUDIO() {
		super("FileDownloadService");
	}

	/**
	 * Uses the downloadLink filled in by the transaction reply, so it is only meaningful after a
	 * result of 1. The task is registered under the song's unique id in a new single-entry map,
	 * which replaces whatever map the application held before.
	 */
	protected void startDownload() {
		app = (ThanSinApplication) getApplicationContext();
		FileDownloadVideo download = new FileDownloadVideo(
				getApplicationContext(), audioEntity);
		download.execute(new String[] { downloadLink });
		Map<String, FileDownloadVideo> map = new HashMap<String, FileDownloadVideo>();
		map.put(audioEntity.audioUniqIdx, download);
		app.setVideoDownloads(map);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The extra must carry an AudioEntity; if it is missing, audioEntity is null and the field
		// reads just below throw.
		audioEntity = (AudioEntity) intent
				.getSerializableExtra("DOWNLOAD_BOOK_INFO");
		password = intent.getStringExtra("password");
		promotion = intent.getStringExtra("promotion");

		preferences = this.getSharedPreferences("thansin", 0);

		notificationHelper = new NotificationHelper(getApplicationContext());
		requestBody = new JSONObject();
		String songId = audioEntity.audioUniqIdx;
		String itemId = audioEntity.idx;
		try {
			requestBody.put("google_id",
					preferences.getString("GOOGLE_ID", ""));
			requestBody.put("google_email",
					preferences.getString("GOOGLE_EMAIL", ""));
			requestBody.put("promotion_code", promotion);
			requestBody.put("password", password);

			requestBody.put("email",
					preferences.getString("WUNZINN_ACC_EMAIL", ""));
			requestBody.put("facebook_id",
					preferences.getString("FACEBOOK_ID", ""));
			requestBody.put("udid",
					Util.getUdid(getApplicationContext()));
			// item_id carries the unique song id (audioUniqIdx), not idx.
			requestBody.put("item_id", songId);
			requestBody.put("type", "sale");
			requestBody.put("section", "7");
			requestBody.put("category_id", "1"); // category id = 1

			requestBody.put("device_size",
					preferences.getString(Constants.screenSizeKey, ""));
			requestBody.put("login_type",
					preferences.getInt("LOGIN_IN_TYPE", 0));
			requestBody.put("linked",
					preferences.getBoolean("LINKED", false));
			requestBody.put("sub_id",""+preferences.getString("MCONNECT_ID",""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// log the request without the password
		try {
			// The copy is parsed from the serialized body, so removing its password leaves
			// requestBody, which is the one sent, untouched.
			JSONObject loggedBody = new JSONObject(requestBody.toString());
			loggedBody.remove("password");
			APPLog.verbose("down js", "" + loggedBody.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The transaction endpoint can be overridden in preferences; otherwise the built-in
		// address is used.
		serverUrl = preferences.getString(Constants.transactionLink,
				"https://bitmyanmar.info/thansin/api/transaction");
		// The task reads requestBody and serverUrl from the service fields, so both must be set
		// before execute.
		new FileDownloadInSerivce().execute(new String[] { "" });
	}

	private class FileDownloadInSerivce extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] uri) {
			return sendTransactionRequest((String[]) uri);
		}

		/**
		 * Codes 4 and 5 return early without storing result, so the outer field keeps its earlier
		 * value (0 on first use) and handleTransactionResult falls to its last branch. For code 2
		 * the message is kept and parsing goes on, so result also becomes 2. A network or parse
		 * failure returns null with result unchanged.
		 */
		protected String sendTransactionRequest(String... uri) {
			String response = null;
			try {
				response = new HTTPPost().postJson(requestBody, serverUrl,
						getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Parse transaction json from server to get check sum and download
			// link (if transaction was done successfully!)
			if (response != null) {
				try {
					JSONObject transactionJson;
					transactionJson = new JSONObject(response);
					if (transactionJson.getInt("result") == 2) {
						message = transactionJson.getString("message");
					}
					if (transactionJson.getInt("result") == 4) {
						return "wrong";
					}
					if (transactionJson.getInt("result") == 5) {
						return transactionJson.getString("message");
					}
					try {
						result = transactionJson.getInt("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// These keys are read only after result is stored; if either is absent the
					// exception is logged and downloadLink keeps its previous value.
					checksum = transactionJson.getString("checksum");
					downloadLink = transactionJson.getString("download_link");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			handleTransactionResult((String) object);
		}

		protected void handleTransactionResult(String result) {
			// The branch comes from the outer result field, not from the string parameter, which
			// this method never reads. Example: a reply with result 1 sets the field to 1 and
			// starts the download; a reply with result 4 leaves it at 0 and lands in the last
			// branch.
			if (FileDownloadServiceAUDIO.this.result == 1) {
				startDownload();
			} else if (FileDownloadServiceAUDIO.this.result == 404) {
				// A 404 adds an unavailability notification before sending the same finish
				// broadcast as the last branch.
				notificationHelper.showDownloadError(
						"This song is not available for download!",
						"This song is not available for download!", "");
				Intent intent = new Intent("RECIEVER_FILTER_AUDIO_DOWNLOADED");
				intent.putExtra("RECIEVER_MESSAGE", "RECIEVER_MESSAGE_FINISH");
				// false tells receivers no purchase completed; TRANSACTION_STATUS and
				// DOWNLOAD_MESSAGE let them tell the reasons apart.
				intent.putExtra("BOUGHT_BOOK_VALUE", false);
				intent.putExtra("DOWNLOAD_TITLE", audioEntity.audioTitle);
				try {
					intent.putExtra("TRANSACTION_STATUS",
							FileDownloadServiceAUDIO.this.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("DOWNLOAD_MESSAGE",
						message + "");
				LocalBroadcastManager.getInstance(
						getApplicationContext()).sendBroadcast(
						intent);
				// Clearing the temp flag and removing the title from
				// DetailActivity.downloadingSongs lets the song be requested again.
				Util.saveTempDownloadFlag(getApplicationContext(),
						audioEntity.audioUniqIdx, false, false, false);
				DetailActivity.downloadingSongs.remove(audioEntity.audioTitle);
			} else {
				Intent intent = new Intent("RECIEVER_FILTER_AUDIO_DOWNLOADED");
				intent.putExtra("RECIEVER_MESSAGE", "RECIEVER_MESSAGE_FINISH");
				intent.putExtra("BOUGHT_BOOK_VALUE", false);
				intent.putExtra("DOWNLOAD_TITLE", audioEntity.audioTitle);
				try {
					intent.putExtra("TRANSACTION_STATUS",
							FileDownloadServiceAUDIO.this.result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.putExtra("DOWNLOAD_MESSAGE", message + "");
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(intent);
				Util.saveTempDownloadFlag(getApplicationContext(),
						audioEntity.audioUniqIdx, false, false, false);
				DetailActivity.downloadingSongs.remove(audioEntity.audioTitle);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
