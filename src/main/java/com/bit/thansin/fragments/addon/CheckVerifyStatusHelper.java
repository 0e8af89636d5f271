/*
 * Asks a server whether the user's phone number is verified and, if the server wants confirmation,
 * asks it for an SMS code. The helper is built from an Activity, reads identity fields from the
 * "thansin" shared preferences and posts them as JSON through the application's Volley queue.
 * checkVerifyStatus sends cross_sim 0 and hands the reply to NumberVerifyResponseListener. A
 * result of 2 opens a confirm dialog whose Ok button calls requestSmsCode, which resends with
 * cross_sim 1 and RequestSMSResponseListener. Both requests share the one progressDialog field,
 * which the listeners dismiss on reply or on error.
 */
package com.bit.thansin.fragments.addon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVerifyStatusHelper {
	
	private Context context;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private Activity activity;
    private ThanSinApplication app;
	int attempts=0;

	public CheckVerifyStatusHelper(Activity activity) {
        this.activity = activity;
        // The application context backs the preferences and the Toasts shown by the listeners,
        // while dialogs are built on the Activity itself.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);

        // The cast throws ClassCastException unless the application object is a
        // ThanSinApplication.
        app =  (ThanSinApplication)getActivity().getApplicationContext();
        app.getRequestQueue();
	}

	public Activity getActivity() {
		return activity;
	}
	
	//----------------------------Build JSON----------------------------//
/*
 	google_id
	google_email
   	email
   	facebook_id
   	udid
   	login_type	
   	linked
   	code
   	platform
   	version_code
   	cross_sim 
   	sub_id (MCONNECT_ID)
 */
    public JSONObject buildVerifyParams(String subId, int isCrossSim) {
        // Missing preferences fall back to an empty string, 0 or false, so each key is still sent.
        // If a put throws, only a stack trace is printed and the object is returned with the keys
        // added before the failure.
        JSONObject params = new JSONObject();
        try {
            params.put("google_id", prefs.getString("GOOGLE_ID", ""));
            params.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            params.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            params.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            params.put("udid", Util.getUdid(context));
            params.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            params.put("linked", prefs.getBoolean("LINKED", false));
            
            // The caller's subId is sent under "code", while the "sub_id" key is filled from the
            // stored MCONNECT_ID instead.
            params.put("code", subId);
            params.put("platform", 2);
            params.put("version_code", Util.getVersionCode(getActivity()));
            params.put("cross_sim", isCrossSim);
            params.put("sub_id", ""+prefs.getString("MCONNECT_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APPLog.info("Check Verify Status infomation", "" + params.toString());

        return params;

    }

	public void checkVerifyStatus(String subId){
		
    	// The URL comes from the "check_verify_link" preference, with the built-in address used
    	// when that preference is unset. Because a JSON body is given, Volley sends this as a
    	// POST.
    	JsonObjectRequest request = new JsonObjectRequest(prefs.getString("check_verify_link", "https://service.example/app/api/check_verify"), buildVerifyParams(subId, 0),
                new NumberVerifyResponseListener(), new NumberVerifyErrorListener()){

        	@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(activity);
            }

        };
        // A 20000 ms timeout with 0 retries and a 1.0 backoff means a slow server yields one error
        // callback after about 20 seconds, with no resend.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        // Both request methods use the same tag, so cancelling by that tag drops either kind of
        // request.
        request.setTag(Constants.checkingVerifyStatusRequest);
        app.addToRequestQueue(request, Constants.checkingVerifyStatusRequest);

        progressDialog = new ProgressDialog(getActivity());
        // A cancelable dialog can be closed with back, but this only hides it and leaves the
        // request running.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Checking, verify status...");
        progressDialog.show();
	}
	
	/**
	 * The code from the server reply is passed on as requestSmsCode's subId, so it goes back to
	 * the server under "code". Cancel just closes the dialog.
	 */
	public void showConfirmDialog(String msg, final String code){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	APPLog.info("Check", "OK");
            	requestSmsCode(code);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
	}
	
	public void requestSmsCode(String subId){
		
    	// This request matches checkVerifyStatus except that cross_sim is 1 and the reply goes to
    	// RequestSMSResponseListener.
    	JsonObjectRequest request = new JsonObjectRequest(prefs.getString("check_verify_link", "https://service.example/app/api/check_verify"), buildVerifyParams(subId, 1),
                new RequestSMSResponseListener(), new NumberVerifyErrorListener()){

        	@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(activity);
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        request.setTag(Constants.checkingVerifyStatusRequest);
        app.addToRequestQueue(request, Constants.checkingVerifyStatusRequest);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Requesting, SMS code...");
        progressDialog.show();
	}
	
	public void showMessage(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", null);
		builder.show();
	}
	
	//----------------------------Response & Errors----------------------------//
    class RequestSMSResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            APPLog.info("Check Request SMS Response", "" + response.toString());

            // When "result" is missing, it stays 0 and the reply falls into the Toast branch. A
            // missing "message" leaves an empty string.
            int result = 0;
            try {
                result = response.getInt("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String message = "";
            try {
            	message = response.getString("message");
            } catch (Exception e1) {
              e1.printStackTrace();
            }
            
        	// Result 1 shows the message in a dialog. Any other value shows a Toast, but the
        	// message is read again there, so a reply without "message" shows nothing and only
        	// prints a stack trace.
        	if (result == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
                showMessage(message);
        	}
        	else{
        		try {
                    Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        	}
        	
            // This final dismissal covers the Toast branch, which does not close the dialog
            // itself.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    
    class NumberVerifyResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            APPLog.info("Check Verify Status Response", "" + response.toString());

            int result = 0;
            try {
                result = response.getInt("result");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String message = "";
            try {
            	message = response.getString("message");
            } catch (Exception e1) {
              e1.printStackTrace();
            }

            String phone = "";
            try {
            	phone = response.getString("phone");
            } catch (Exception e1) {
              e1.printStackTrace();
            }

            int operator = 0;
            try {
            	// Each field is read on its own, so a missing "phone", "operator" or "code" falls
            	// back to "" or 0 without blocking the others.
            	operator = response.getInt("operator");
            } catch (Exception e1) {
              e1.printStackTrace();
            }

            String code = "";
            try {
            	code = response.getString("code");
            } catch (Exception e1) {
              e1.printStackTrace();
            }
            
        	// Result 1 marks the number as verified. Result 2 asks the user to confirm before the
        	// SMS request. Result 3 shows nothing apart from closing the progress dialog. Any
        	// other value shows a Toast.
        	if (result == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
                // Each commit writes synchronously. A stored state is PHONE_NO_VERIFIED 1,
                // CARRIER_TYPE set to the operator and VERIFIED_NUMBER set to the phone, for
                // example operator 0 and "" when the reply omits them.
                prefs.edit().putInt("PHONE_NO_VERIFIED", 1).commit();
                prefs.edit().putInt("CARRIER_TYPE", operator).commit();
                prefs.edit().putString("VERIFIED_NUMBER", phone).commit();

                showMessage(message);
        	}
        	else if(result == 2){
        		//Confirm
        		showConfirmDialog(message, code);
        	}
        	else if(result == 3){
        		// no message for this result
        	}
        	else{
        		try {
                    Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        	}
        	
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

	/**
	 * This listener is shared by both requests, so network failures and HTTP error replies are
	 * handled the same way for each.
	 */
	class NumberVerifyErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            // The Toast only shows while the progress dialog is still open, so if the user already
            // closed it with back, the failure passes without any message.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(context, "Can't access to sever!", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
