package com.bit.thansin.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bit.thansin.interfaces.CodeFillListener;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Submits a code entered by the user to the server on a background thread and passes the server's
 * message and result code to a CodeFillListener. execute takes the URL and then the code.
 * requestCode adds account identifiers read from the "thansin" preferences plus the device udid.
 * deliverResult parses the reply on the UI thread.
 */
public class CodeFillAsync extends AsyncTask {

	private Context context;
	private CodeFillListener listener;
	private SharedPreferences preferences;

	public CodeFillAsync(Context context, CodeFillListener listener) {
		this.listener = listener;
		preferences = context.getSharedPreferences("thansin", 0);
		this.context = context;
	}

	protected String requestCode(String... params) {
		String url = params[0];
		// Both arguments are required; with fewer than two execute arguments this throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String code = params[1];
		HTTPPost poster = new HTTPPost();

		JSONObject data = new JSONObject();
		String response = null;

		try {
			data.put("google_id", preferences.getString("GOOGLE_ID", ""));
			data.put("google_email",
					preferences.getString("GOOGLE_EMAIL", ""));
			data.put("email",
					preferences.getString("WUNZINN_ACC_EMAIL", ""));
			data.put("facebook_id", preferences.getString("FACEBOOK_ID",
					""));
			data.put("udid", Util.getUdid(context));
			data.put("code", code);
			data.put("login_type", preferences.getInt("LOGIN_IN_TYPE",
					0));
			data.put("linked", preferences.getBoolean("LINKED", false));
			data.put("sub_id", preferences.getString("MCONNECT_ID", "") + "");
			data.put("app", "ts");

			response = poster.postJson(data, url, context);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null is returned only when building the body threw before the post; otherwise this is
		// whatever postJson returned.
		return response;
	}

	protected void deliverResult(String response) {
		super.onPostExecute(response);
		// A null reply produces no callback at all, so onCodeFillStarted is then never followed by
		// a result.
		if (response != null) {
			JSONObject json = new JSONObject();
			try {
				json = new JSONObject(response);
				// A reply such as {"result":1,"message":"OK"} reaches the listener as ("OK", 1).
				Integer result = json.getInt("result");
				String message = json.getString("message");
				listener.onCodeFillResult(message, result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed post ("") or a reply without result or message still ends the wait.
				listener.onCodeFillResult("", json.optInt("result"));
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return requestCode(Arrays.copyOf(arg0, arg0.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.onCodeFillStarted();
	}
}
