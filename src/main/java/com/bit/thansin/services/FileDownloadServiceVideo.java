/*
 * Builds the same transaction-style request body as the audio purchase path and logs it without
 * the password. It then starts a FileDownloadAUDIO task for the entity's sample link and registers
 * that task with the application. No server reply is awaited before the download begins. The task
 * gets the sample link and the literal "Talent" as its two arguments. Afterwards the application's
 * audio download map holds only this one entry, keyed by the song's unique id.
 */
package com.bit.thansin.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadServiceVideo extends IntentService {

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

	public FileDownloadServiceVideo() {
		super("FileDownloadService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing extra leaves audioEntity null, so the field reads just below throw.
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
			requestBody.put("sub_id", ""
					+ preferences.getString("MCONNECT_ID", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// log the request without the password
		try {
			// The copy is rebuilt from the serialized text, so deleting its password key leaves
			// requestBody intact.
			JSONObject loggedBody = new JSONObject(requestBody.toString());
			loggedBody.remove("password");
			APPLog.verbose("down js", "" + loggedBody.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverUrl = preferences.getString(Constants.transactionLink,
				"https://bitmyanmar.info/thansin/api/transaction");
		app = (ThanSinApplication) getApplicationContext();
		FileDownloadAUDIO download = new FileDownloadAUDIO(
				getApplicationContext(), audioEntity);
		download.execute(new String[] { audioEntity.sampleLink, "Talent" });
		// A fresh single-entry map replaces the application's audio download map, so only the
		// newest task is reachable there by song id.
		Map<String, FileDownloadAUDIO> map = new HashMap<String, FileDownloadAUDIO>();
		map.put(audioEntity.audioUniqIdx, download);
		app.setAudioDownloads(map);
	}

}
