package com.bit.thansin.async;

import android.content.Context;
import android.os.AsyncTask;

import com.bit.thansin.interfaces.CheckBalanceListener;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class CheckBalance extends AsyncTask {

	private Context context;
	private CheckBalanceListener listener;
	private HTTPPost poster;
	private int result = 0;

	public CheckBalance(Context paramContext, CheckBalanceListener paramListener) {
		this.context = paramContext;
		this.listener = paramListener;
		poster = new HTTPPost();
	}

	private String parseBalance(String paramResponse) {
		JSONObject localJSONObject = null;
		String str = "";
		try {
			localJSONObject = new JSONObject(paramResponse);
			result = localJSONObject.getInt("result");
			if (result == 1) {
				str = localJSONObject.getString("balance");
			}
			return str;
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return str;
	}

	protected String requestBalance(String... paramParams) {
		String url = paramParams[0];
		JSONObject data = Util.buildAccountJson(context);
		HTTPPost localHTTPPost = poster;
		Context localContext = context;
		String str = localHTTPPost.postJson(data, url, localContext);
		return parseBalance(str);
	}

	protected void deliverResult(String paramString) {
		super.onPostExecute(paramString);
		if ((paramString != null) && (!paramString.equalsIgnoreCase(""))) {
			listener.onBalanceResult(paramString, result);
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
		listener.onBalanceCheckDone();
	}
}
