/*
 * Sends a code to the server with Volley rather than an AsyncTask: requestCodeFill builds a JSON
 * body from the stored account identifiers and queues it on the application's shared request
 * queue. The reply is handled by MyResponseListener; a result of 1 clears the stored CREDIT_CODE
 * preference and shows the server message as a toast, while any other result only keeps the
 * message in lastMessage. Nothing is sent while offline, and failures reach an empty error
 * listener, so callers get no callback either way.
 */
package com.bit.thansin.async;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncCode {

    private Context context;


    private SharedPreferences prefs;

    private SharedPreferences.Editor prefsEditor;

    private ThanSinApplication app;


    private String lastMessage = "";

    private boolean requested = false;





    public SyncCode(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("thansin", 0);
        prefsEditor = prefs.edit();
        app = (ThanSinApplication) context.getApplicationContext();
        app.getRequestQueue();

        APPLog.verbose("Fill code", "True");


    }


    public void requestCodeFill(String code) {

        boolean connected = NetworkListener.isConnected(context);


        if (connected) {

            // The endpoint comes from preferences under Constants.codeFill and falls back to an
            // empty string when it was never stored.
            String url = prefs.getString(Constants.codeFill, "");


            // Volley sends a non-null JSON body as a POST; the anonymous subclass adds the headers
            // Util.buildAuthHeaders builds for this context.
            JsonObjectRequest jor = new JsonObjectRequest(url, buildRequestJson(code), new MyResponseListener(),
                    new MyErrorListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Util.buildAuthHeaders(context);

                }
            };

            // 20 second timeout and a retry count of 0, so a slow or failed request is tried once
            // only.
            jor.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Tagged so Volley's cancelAll(tag) can drop pending code-fill requests.
            jor.setTag(Constants.fillCodeRequest);
            app.addToRequestQueue(jor, Constants.fillCodeRequest);
        }

    }

    /**
     * Carries the same identity fields as the other requests, with the code under "code" and app
     * fixed to "ts"; a JSONException leaves the fields put so far and the object is still
     * returned.
     */
    JSONObject buildRequestJson(String code) {

        JSONObject postData = new JSONObject();

        try {
            postData.put("google_id", prefs.getString("GOOGLE_ID", ""));
            postData.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            postData.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            postData.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            postData.put("udid", Util.getUdid(context));
            postData.put("code", code);
            postData.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            postData.put("linked", prefs.getBoolean("LINKED", false));
            postData.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
            postData.put("app", "ts");
            APPLog.verbose("Fill code json", "" + postData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postData;
    }

    class MyResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            APPLog.verbose("code fill", response.toString());

            try {

                // getInt throws if result is missing, which skips both branches, so no message is
                // kept.
                int result = response.getInt("result");

                if (result == 1) {
                    String message = response.getString("message");
                    lastMessage = message;

                    prefs.edit().putString("CREDIT_CODE", "").commit();
                    Util.showToast(lastMessage, context);


                } else {
                    String message = response.getString("message");
                    lastMessage = message;

                }


            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    class MyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

}
