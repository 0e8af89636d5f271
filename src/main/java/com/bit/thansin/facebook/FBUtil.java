/*
 * Shows a prompt to invite friends through Facebook and, once the Facebook invite dialog is
 * opened, reports the invite to the app's server. showInviteDialog builds a confirm dialog from
 * stored text and settings; Invite calls sendInvite, and both buttons store the current time under
 * the last-invite key. sendInvite opens the Facebook invite dialog when it can be shown; then, if
 * a network is available, init stores the activity, application and preferences and posts the
 * invite record through the Volley queue. The activity, app and prefs fields are set only by init,
 * so sendInviteRecord and buildRequestJson depend on init running first.
 */
package com.bit.thansin.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FBUtil {
	
	// Global variables
	private SharedPreferences prefs;
	private Activity activity; // Activity context
	private ThanSinApplication app;
		/**
		 * This field is static, so the button listeners, created before the dialog exists, can
		 * reach it to dismiss it; every FBUtil instance shares it.
		 */
		static AlertDialog inviteDialog;

	
	public FBUtil(){
		
	}
	
	/**
	 * Send invite info to server after user invited in facebook
	 */
	private void sendInviteRecord() {
		// The record link can be replaced through preferences; the literal is used only when no
		// link is stored.
		String inviteRecordLink = prefs.getString(Constants.fbInviteRecordLink,"https://service.example/wunzin/api_2/invite_record");
		JsonObjectRequest request = new JsonObjectRequest(inviteRecordLink,
				buildRequestJson(), new InviteInfoResponseListener(), new InviteInfoErrorListener()){	
		
			/* Passing some request headers* */
			   @Override
			     public Map<String, String> getHeaders() throws AuthFailureError
			     {
			      return Util.buildAuthHeaders(activity);
			     }
			};
			// A 20 second timeout with 0 retries means the record post is attempted once and not
			// repeated if it fails.
			request.setRetryPolicy(new DefaultRetryPolicy(
					20000, 
					0, 
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Add tag to request queue
		
		request.setTag(Constants.numberVerifyRequest);
		app.addToRequestQueue(request, Constants.codeVerifyRequest);
	}

	/**
	 * Build Request json object
	 * 
	 * @return JSONObject request body
	 */
	private JSONObject buildRequestJson() {

		// Holds the same identity fields as the check email request, without device_size or a
		// typed email; missing preferences give empty strings, 0 or false.
		JSONObject request = new JSONObject();
		try {
			request.put("google_id", prefs.getString("GOOGLE_ID", ""));
			request.put("google_email",
					prefs.getString("GOOGLE_EMAIL", ""));
			request.put("email",
					prefs.getString("WUNZINN_ACC_EMAIL", ""));
			request.put("facebook_id",
					prefs.getString("FACEBOOK_ID", ""));
			request.put("udid", Util.getUdid(activity));
			request.put("login_type",
					prefs.getInt("LOGIN_IN_TYPE", 0));
			request.put("linked",
					prefs.getBoolean("LINKED", false));
			request.put("platform", 2);
			request.put("sub_id",  ""
					+ prefs.getString("MCONNECT_ID", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request;
	}
	
	/**
	 * Error listener
	 * 
	 */
	 class InviteInfoErrorListener implements Response.ErrorListener {
		 
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}

	/**
	 * Response listener for the invite record request
	 *
	 */
	 class InviteInfoResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {

		}
	}
	
	/**
	 * Initiate informations
	 * @param activity The activity from the fb invitation sent
	 */
	private void init(Activity activity){
		
		// Must run before sendInviteRecord, which reads activity, app and prefs through
		// buildRequestJson and the header override.
		this.activity=activity;
		this.app=(ThanSinApplication) activity.getApplicationContext();
		app.getRequestQueue();
		prefs = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		
		sendInviteRecord();
	}
	
	/**
	 * Create the invite dialog
	 * @param activity The activity
	 */
	public void showInviteDialog(final Activity activity){
		// The screen is tracked even when the setting below keeps the dialog from showing.
		Util.trackScreen(activity, "Invite dialog");
		// Declared final so the button listeners below can read and write the same preferences.
		final SharedPreferences sharedPreferences=activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		//Create invite dialog based on settings
		boolean inviteSetting=sharedPreferences.getBoolean("INVITE_FRIEND_SETTING",true);
		// When the setting is false, no dialog is built or shown and inviteDialog keeps whatever it
		// held before.
		if(inviteSetting==true)
		{
			AlertDialog.Builder  inviteDialogBuilder=new AlertDialog.Builder(activity);
			LayoutInflater layoutInflaterAndroid = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View mView = layoutInflaterAndroid.inflate(R.layout.invite_friend_dialog_view, null);
			//Invite text
			TextView textView=(TextView) mView.findViewById(R.id.invite_text);
			String inviteText=sharedPreferences.getString(Constants.inviteText, "Please , invite your friends!");
			// When isEmbed is true or not yet stored, the invite text uses the typeface from
			// Util.getPyidaungsuTypeface.
			boolean isEmbed=sharedPreferences.getBoolean(Constants.isEmbed, true);
			if(isEmbed)
			{
				Typeface pytypeface=Util.getPyidaungsuTypeface(activity);
				textView.setTypeface(pytypeface);
			}
			textView.setText(inviteText);
			//alert dialog
			inviteDialogBuilder.setView(mView);
			inviteDialogBuilder.setPositiveButton("Invite", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Invite Confirm
					Util.trackScreen(activity, "Invite Confirm");
					sendInvite(activity);
					// Confirming and cancelling both store the current time in milliseconds under
					// inviteLastInterval, so either answer counts as the last prompt.
					long inviteInterval=System.currentTimeMillis();
					SharedPreferences.Editor writer=sharedPreferences.edit();
					writer.putLong(Constants.inviteLastInterval,inviteInterval);
					// commit writes synchronously before the dialog is dismissed.
					writer.commit();
					// Dismissed through the static field, which by the time a button is pressed
					// holds the dialog created below.
					inviteDialog.dismiss();
				}
			});
			inviteDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Invite Cancel
					Util.trackScreen(activity, "Invite Cancel");
					long inviteInterval=System.currentTimeMillis();
					SharedPreferences.Editor writer=sharedPreferences.edit();
					writer.putLong(Constants.inviteLastInterval,inviteInterval);
					writer.commit();
					inviteDialog.dismiss();
				}
			});
			//Create dialog
			inviteDialog =inviteDialogBuilder.create();
			inviteDialog.show();
		}
	}

	/**
	 * Send invite as app request
	 * @param activity The activity unit
	 */
	public void sendInvite(Activity activity)
	{
		SharedPreferences sharedPreferences=activity.getSharedPreferences("thansin",Context.MODE_PRIVATE);
		// Both invite URLs come from preferences, with literal fallbacks when the server has
		// stored none.
		final String app_link = sharedPreferences.getString(Constants.inviteAppLink,"https://s3-ap-southeast-1.amazonaws.com/data.service.example/wunzin/app.html");
		final String preview_img = sharedPreferences.getString(Constants.invitePreviewLink,"https://s3-ap-southeast-1.amazonaws.com/data.service.example/wunzin/images/invite_fri.jpg");
		CallbackManager callbackManager = CallbackManager.Factory.create();
		// The callback only logs the outcome; no other code here depends on whether the user
		// actually sent invites.
		final FacebookCallback<AppInviteDialog.Result> callback = new FacebookCallback<AppInviteDialog.Result>() {
			@Override
			public void onCancel() {
				APPLog.info("FB", "Canceled");
			}

			@Override
			public void onError(FacebookException error) {
				APPLog.info("FB", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onSuccess(AppInviteDialog.Result results) {
				APPLog.info("FB", "Success!");
			}
		};
		AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
		appInviteDialog.registerCallback(callbackManager, callback);
		AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl(app_link)
				.setPreviewImageUrl(preview_img)
				.build();
		// canShow reports whether Facebook's invite dialog can be shown; if not, only an error is
		// logged and no record is sent.
		if (AppInviteDialog.canShow()) {
			AppInviteDialog.show(activity, content);
			try{
				// The record is posted right after the dialog opens, not after the user completes
				// it, and only when a network is available; any exception from init is printed and
				// swallowed.
				if(NetworkListener.isNetworkAvailable(activity))
				{
					init(activity);	
				}
				
				
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			APPLog.info("FB", "Invite error!");
		}

	}
}
