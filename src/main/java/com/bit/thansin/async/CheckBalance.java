package com.bit.thansin.async;

import android.content.Context;
import android.os.AsyncTask;

import com.bit.thansin.interfaces.CheckBalanceListener;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Asks the server for the account balance on a background thread and reports it to a
 * CheckBalanceListener on the UI thread. The account JSON is posted to the URL passed as the first
 * execute argument. parseBalance extracts the balance and records the server's result code in a
 * field that deliverResult then reports.
 */
public class CheckBalance extends AsyncTask {

	private Context context;
	private CheckBalanceListener listener;
	private HTTPPost poster;
	/**
	 * Written by parseBalance on the worker thread and read afterwards in deliverResult; it stays
	 * 0 if the reply never parses as JSON.
	 */
	private int result = 0;

	public CheckBalance(Context context, CheckBalanceListener listener) {
		this.context = context;
		this.listener = listener;
		poster = new HTTPPost();
	}

	private String parseBalance(String response) {
		JSONObject json = null;
		String str = "";
		try {
			json = new JSONObject(response);
			result = json.getInt("result");
			// Only result 1 yields a balance: {"result":1,"balance":"2500"} returns "2500", while
			// any other code returns an empty string.
			if (result == 1) {
				str = json.getString("balance");
			}
			return str;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	protected String requestBalance(String... params) {
		String url = params[0];
		JSONObject data = Util.buildAccountJson(context);
		String str = poster.postJson(data, url, context);
		return parseBalance(str);
	}

	protected void deliverResult(String balance) {
		super.onPostExecute(balance);
		// An empty balance, whether from a failed post, bad JSON or a result other than 1, is
		// reported as code 500 instead of the server's code.
		if ((balance != null) && (!balance.equalsIgnoreCase(""))) {
			listener.onBalanceResult(balance, result);
		} else {
			listener.onBalanceResult("", 500);
		}
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return requestBalance(Arrays.copyOf(arg0, arg0.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The listener receives onBalanceCheckDone before the request begins, on the UI thread.
		listener.onBalanceCheckDone();
	}
}
