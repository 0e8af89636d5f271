/*
 * Fetches a pending message from the server each time the service is started and shows it as a
 * notification at most once per message index. onStart builds a JSON body of account ids from the
 * "thansin" preferences. It queues the request on the application's shared Volley queue, with
 * headers from Util.buildAuthHeaders. ResponseListener reads idx and message and compares idx with
 * the last index saved in preferences. It posts the notification if the index is new and the text
 * non-empty, then stores idx as the new last index. The service offers no binding and only reacts
 * to starts.
 */
package com.bit.thansin.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends Service {
	private SharedPreferences preferences;
	private NotificationManager notificationManager;
	/**
	 * Both fields are written by the response callback and read only within it.
	 */
	private int lastMessageId;
	private int messageIndex;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Request errors end here with no action, so nothing is shown and the stored last index is
	 * kept.
	 */
	class ErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}

	class ResponseListener implements Response.Listener<JSONObject> {

		private PendingIntent contentIntent;

		@Override
		public void onResponse(JSONObject response) {
			try {
				// idx is required: without it the JSONException skips both the notification and
				// the index update, while a missing message falls back to "" and only suppresses
				// the notification.
				messageIndex = response.getInt("idx");
				String message = "";
				try {
					message = response.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// create notification.
				lastMessageId = preferences
						.getInt("PUSH_MESSAGE2_LAST_ID", 0);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						getApplicationContext());
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setTicker(message);
				builder.setContentTitle("Than Sin");
				builder.setContentText(message);
				builder.setContentIntent(contentIntent);
				// Example: with 7 saved, a reply with idx 7 shows nothing; idx 8 with text is
				// shown and 8 is saved.
				Notification mNotification = builder.build();
				// FLAG_AUTO_CANCEL removes the notification when tapped; the fixed id 10 makes a
				// newer message replace an older one still showing.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				// show notification, once per message index.
				if (!message.equalsIgnoreCase("") && messageIndex != lastMessageId)
					notificationManager.notify(10, mNotification);

				// save last message index.
				preferences.edit()
						.putInt("PUSH_MESSAGE2_LAST_ID", messageIndex).commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened here so it is ready before onStart builds the body and the callback reads the
		// last index.
		preferences = getSharedPreferences("thansin", Context.MODE_PRIVATE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The app's one queue, so a start adds no dispatcher threads of its own.
		RequestQueue mRequestQueue = ((ThanSinApplication) getApplicationContext()).getRequestQueue();
		// The URL comes from preferences under Constants.pushMessageLink2, empty by default; with
		// a non-null body Volley sends it as a POST.
		JsonObjectRequest request = new JsonObjectRequest(preferences.getString(
						Constants.pushMessageLink2, ""), buildRequestBody(),
				new ResponseListener(), new ErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(PushNotification.this.getApplicationContext());

			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Returns whatever fields were added before any JSONException; keys absent from preferences go
	 * out as empty strings, 0 or false.
	 */
	JSONObject buildRequestBody() {
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("google_id",
					preferences.getString("GOOGLE_ID", ""));
			requestBody.put("google_email",
					preferences.getString("GOOGLE_EMAIL", ""));
			requestBody.put("udid",
					Util.getUdid(getApplicationContext()));
			requestBody.put("email",
					preferences.getString("WUNZINN_ACC_EMAIL", ""));
			requestBody.put("facebook_id",
					preferences.getString("FACEBOOK_ID", ""));
			requestBody.put("login_type",
					preferences.getInt("LOGIN_IN_TYPE", 0));
			requestBody.put("linked",
					preferences.getBoolean("LINKED", false));
			requestBody.put("sub_id", ""
					+ preferences.getString("MCONNECT_ID", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}
}
