/*
 * Submits a phone verification code to a server endpoint and applies the JSON reply to the app's
 * shared preferences. requestVerification builds the body with buildRequestBody, queues a Volley
 * request through the application object, and then shows a progress dialog. The two inner
 * listeners are that request's callbacks. They share the preferences, the activity and the dialog
 * field with the outer instance. A reply whose result is 1 stores the verified flag, carrier type
 * and number, and both listeners close the dialog if it is still showing.
 */
package com.bit.thansin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.ThanSinApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationNumberUtil {
    private SharedPreferences prefs;
    private ThanSinApplication app;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private Activity activity;

    public VerificationNumberUtil(Activity activity, ThanSinApplication app) {
        this.activity = activity;
        this.app = app;
        prefs = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    public void requestVerification(String code) {
        // Falls back to an empty string when no link has been stored.
        String verify_link = prefs.getString(Constants.verifyConfirmLink, "");

        // With a non-null body, Volley's JsonObjectRequest sends a POST, and buildRequestBody
        // never returns null, so the code always travels in the body.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(verify_link, buildRequestBody(code), new CodeVerifyResponseListener(), new CodeVerifyErrorListener()) {
            // Headers come from Util.buildAuthHeaders each time Volley asks for them, not once
            // when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return Util.buildAuthHeaders(activity);
            }
        };

        // The timeout is 20 seconds with zero retries, so each call submits the code at most once;
        // the backoff multiplier has no effect without retries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setTag(Constants.numberVerifyRequest);
        app.addToRequestQueue(jsObjRequest, Constants.codeVerifyRequest);

        progressDialog = new ProgressDialog(activity);
        // Cancelable, so the user can close it with back; the request keeps running, and the
        // listeners skip dismissal once the dialog is no longer showing.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Verifying, please wait...");
        progressDialog.show();

    }

    /**
     * Missing preferences become empty strings, 0 or false rather than absent keys. A null code is
     * sent as the text "null" because of the string concatenation. A JSONException is only
     * printed, and the object built so far is still returned.
     */
    public JSONObject buildRequestBody(String code) {
        JSONObject requestObj = new JSONObject();

        try {
            requestObj.put("google_id", prefs.getString("GOOGLE_ID", ""));
            requestObj.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            requestObj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            requestObj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            requestObj.put("udid", Util.getUdid(activity));
            requestObj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            requestObj.put("linked", prefs.getBoolean("LINKED", false));
            requestObj.put("code", "" + code);
            requestObj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObj;
    }

    class CodeVerifyResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {

            // Stays 0 when "result" is missing or not numeric, which sends the reply to the
            // failure branch; org.json also accepts a numeric string such as "1".
            int result = 0;
            try {
                result = response.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result == 1) {
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();

                // Each edit is committed on its own and synchronously, and once the number is
                // verified the stored verification code is reset to an empty string.
                prefs.edit().putInt("PHONE_NO_VERIFIED", 1).commit();
                prefs.edit().putString("PH_NO_VERIFICATION_CODE", "").commit();
                // Operator, phone number and message each sit in their own try, so a reply lacking
                // one still stores the others; a missing operator leaves the previous CARRIER_TYPE
                // in place.
                try {
                    prefs.edit().putInt("CARRIER_TYPE", response.getInt("operator")).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    prefs.edit().putString("VERIFIED_NUMBER", response.getString("phone_number")).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    Toast.makeText(activity, "" + response.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Util.trackScreen(activity, "Number Verify Success");

            } else {
                try {
                    Toast.makeText(activity, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Util.trackScreen(activity, "Number Verify Fail");
            }

            // Runs after both branches, so the dialog closes whether verification passed or
            // failed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    class CodeVerifyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            Util.trackScreen(activity, "Number Verify Fail");
            // The error toast appears only while the dialog is still up; if the user has cancelled
            // it, the failure is tracked but not shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Can't access to sever!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
