/*
 * Fetches one item's details from the server and opens the detail screen with them. The start
 * intent's extras fill type, issueId and fromOtherApp. onStart then builds a JSON body from stored
 * account values and queues a Volley request with auth headers. The response is parsed into an
 * AudioEntity, and only a result of 1 starts DetailActivity with it. An error response does
 * nothing.
 */
package com.bit.thansin.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.fragments.DetailActivity;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDetail extends Service {

	private ThanSinApplication app;

	
	private SharedPreferences prefs;

	
	/**
	 * Extras from the start intent, read in onStartCommand before any request is built. Until then
	 * they are empty strings.
	 */
	private String type = "";
	private String issueId = "";
	/**
	 * Passed on unchanged to DetailActivity under FROM_OTHER_APP.
	 */
	private boolean fromOtherApp = false;
	
	/**
	 * Built anew by parseDetail on each result of 1. Otherwise it keeps its earlier value, but it
	 * is only sent on right after a result of 1.
	 */
	private AudioEntity audio;
	/**
	 * Set by parseDetail. Only 1 opens the detail screen. A response that fails to parse sets it
	 * to 0.
	 */
	private int result = 0;
	
	public void fetchDetail() {
		// Uses the fields set by onStartCommand, so a call before the service is started sends
		// empty strings.
		requestDetail(type, issueId);
	}

	public void requestDetail(String type, String issueId) {
		// The URL is read from preferences under Constants.issueDetail, with a built-in fallback.
		// prefs must already be set, as onCreate does, and buildRequestBody then reloads it.
		JsonObjectRequest audioSyncReq = new JsonObjectRequest(
				prefs.getString(Constants.issueDetail, "https://media-service.example/api/issue_detail"), buildRequestBody(type, issueId),
				new DetailResponseListener(), new DetailErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Built each time Volley asks for headers, not when the request object is created.
				return Util.buildAuthHeaders(getApplicationContext());
			}
		};

		// The tag lets Volley's cancelAll find requests of this kind.
		audioSyncReq.setTag(Constants.audioDetailRequest);
		app.addToRequestQueue(audioSyncReq, Constants.audioDetailRequest);
	}

	class DetailResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject arg0) {
			parseDetail(arg0);
			// parseDetail has already set result. A failed parse leaves 0, so nothing opens.
			if (result == 1) {
				try {
					Intent myintent = new Intent(getApplicationContext(),
							DetailActivity.class);
					myintent.putExtra("AUDIO_DETAIL_OBJ", audio);
					myintent.putExtra("FROM_OTHER_APP", fromOtherApp);
					// Needed because the activity is started from a service context rather than
					// from an activity.
					myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myintent);
				} catch (Exception e) {
					// A failure to start the activity is only logged.
					e.printStackTrace();
				}
			}
		}
	}

	class DetailErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {
		}
	}

	/**
	 * Every field except genre and album_name is required. A missing one throws JSONException,
	 * which is logged and sets result to 0, so the partly filled audio is not sent on.
	 */
	public void parseDetail(JSONObject response) {
		try {
			// Any value other than 1 skips parsing and leaves audio as it was.
			result = response.getInt("result");
			if (result == 1) {
				JSONObject obj = response.getJSONObject("music");
				audio = new AudioEntity();
				audio.idx = obj.getString("idx");
				audio.audioTitle = obj.getString("title");
				audio.price = obj.getString("price");
				audio.thumb = obj.getString("thumb");
				audio.duration = obj.getString("duration");

				audio.audioUniqIdx = obj.getString("music_uniq_idx");
				audio.fileSize = obj.getString("filesize");
				// A missing genre or album_name is logged, and that field keeps its default.
				try {
					audio.genre = obj.getString("genre");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					audio.albumName = obj.getString("album_name");
				} catch (Exception e) {
					e.printStackTrace();
				}

				audio.albumPrice = obj.getString("album_price");
				audio.artist = obj.getString("artist");
				audio.sampleLink = obj.getString("sample_link");
				audio.isBuy = obj.getInt("is_buy");
				audio.isRent = obj.getInt("is_rent");
				audio.active = obj.getInt("active");
				audio.type = obj.getString("type");
				audio.summary = obj.getString("summary");
				audio.fileName = obj.getString("file_name");

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			result = 0;
		}
	}

	public JSONObject buildRequestBody(String type, String issueId) {
		// Reloads prefs from the application context, replacing the instance set in onCreate.
		prefs = this.getApplicationContext().getSharedPreferences(
				"thansin", MODE_PRIVATE);
		JSONObject obj = new JSONObject();
		try {
			obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
			obj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
			obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
			obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
			obj.put("udid",
					Util.getUdid(this
							.getApplicationContext()));
			obj.put("type", type);
			obj.put("issue_id", issueId);
			obj.put("login_type",
					prefs.getInt("LOGIN_IN_TYPE", 0));
			obj.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
			obj.put("platform", 2);
			obj.put("linked", prefs.getBoolean("LINKED", false) );
			obj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
		} catch (JSONException e) {
			// A failed put is logged, and the body goes out with the keys added before it.
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = this.getSharedPreferences("thansin",
				MODE_PRIVATE);
		this.app = (ThanSinApplication) getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		fetchDetail();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each extra is read in its own try. With a null intent every read fails and is swallowed,
		// so the fields keep their previous values. A missing string extra sets its field to null.
		try {
			type = intent.getStringExtra("NOTI_MUSIC_TYPE");
		} catch (Exception e) {
		}
		try {
			issueId = intent.getStringExtra("NOTI_MUSIC_IDX");
		} catch (Exception e) {
		}
		try {
			fromOtherApp = intent.getBooleanExtra("FROM_OTHER_APP", false);
		} catch (Exception e) {
		}

		// The base implementation calls onStart, which sends the request, so the extras must be
		// read before this call.
		return super.onStartCommand(intent, flags, startId);
	}

}
