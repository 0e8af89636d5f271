/*
 * Handles broadcasts carrying the action checked below by parsing their SERVICE_API extra as JSON
 * and logging it under the WZ_API_FROM_TZ tag.
 */
package com.bit.thansin.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bit.thansin.APPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class APIBroadcast extends BroadcastReceiver {

	private JSONObject serviceJson;

	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals("com.bit.wz_api_service")) {
			
			try {
				// On malformed JSON the exception is only printed and serviceJson is not
				// reassigned.
				serviceJson = new JSONObject(intent.getStringExtra("SERVICE_API"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			APPLog.info("WZ_API_FROM_TZ", serviceJson.toString());

		}
		
	}

}
