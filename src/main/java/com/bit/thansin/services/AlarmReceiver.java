/*
 * Polls a push-message endpoint on a repeating alarm and turns each new reply into a notification.
 * schedule registers an inexact RTC_WAKEUP alarm that fires this receiver and enables
 * BootReceiver, and cancelSchedule undoes both. Each firing runs onReceive, which must set
 * context, prefs and app before sendPushRequest, because buildRequestBody, the auth headers and
 * MyResponseListener all read those fields. The reply's idx is compared with PUSH_MESSAGE2_LAST_ID
 * in preferences so a message is shown once. Plain notifications store the idx here at once, while
 * image notifications leave storing it to DownloadImage after its download succeeds.
 */
package com.bit.thansin.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * alarmManager and pendingIntent are set only by schedule, so cancelSchedule on a different
	 * instance finds them null.
	 */
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private SharedPreferences prefs;
	private Context context;
	private ThanSinApplication app;
	private int lastMessageId;
	private int currentMessageId;
	/**
	 * Static and overwritten from preferences on each schedule call; the default of 1 means a
	 * one-minute repeat.
	 */
	private static int intervalMinutes = 1;
	
	
	public void sendPushRequest(){
		
		// The endpoint comes from preferences, with a built-in fallback when the key is unset.
		String pushMessageLink = prefs.getString(Constants.pushMessageLink2,
						"https://push.example/cms/thansin_message/push_message_2.php");
		
		// With a non-null JSON body this Volley constructor sends a POST whose body is
		// buildRequestBody's output; replies go to MyResponseListener and failures to
		// MyErrorListener.
		@SuppressWarnings("deprecation")
		JsonObjectRequest pushMessageRequest = new JsonObjectRequest(
				pushMessageLink, buildRequestBody(), new MyResponseListener(), new MyErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(context);
			}
		};
		// A 20000 ms timeout with zero retries means one slow reply is abandoned after 20 s and
		// the next alarm simply tries again.
		pushMessageRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag lets Volley's cancelAll address this request.
		pushMessageRequest.setTag(Constants.pushMessageRequest);
		app.addToRequestQueue(pushMessageRequest, Constants.pushMessageRequest);
		
	}
	
	/**
	 * Failures are ignored and nothing is stored, so the same message can still arrive on a later
	 * alarm.
	 */
	class MyErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			
		}

	}

	class MyResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			APPLog.info("Message", "" + response.toString());
			try {
				String serverMessage = "";
				int notificationType = 0;
				String issueType = "";
				String issueId = "";
				int showDetail = 0;
				String adUrl = "";
				int notificationSize = 0;
				String imageUrl ="";
				
				// idx is the only required field: if it is missing, getInt throws and the outer
				// catch drops the whole reply, while each field below falls back to its own
				// default.
				currentMessageId = response.getInt("idx");
				
				
				try{ serverMessage = response.getString("message");}catch(Exception e){e.printStackTrace();}
				try{ notificationType = response.getInt("notification_type");}catch(Exception e){e.printStackTrace();}
				try{ issueType = response.getString("issue_type");}catch(Exception e){e.printStackTrace();}
				try{ issueId = response.getString("issue_idx");}catch(Exception e){e.printStackTrace();}
				try{ showDetail = response.getInt("show_detail");}catch(Exception e){e.printStackTrace();}
				try{ adUrl = response.getString("url");}catch(Exception e){e.printStackTrace();}
				try{ notificationSize = response.getInt("notification_size");}catch(Exception e){e.printStackTrace();}
				try{ imageUrl = response.getString("image");}catch(Exception e){e.printStackTrace();}
				
				
				lastMessageId = prefs
						.getInt("PUSH_MESSAGE2_LAST_ID", 0);

				// A changed idx means a new message; e.g. with 41 stored, a reply of 42 is shown,
				// while a reply of 41 only logs "same".
				if (currentMessageId != lastMessageId) {
					
					// Types outside 1 to 3, including the default 0 when notification_type is
					// absent, count as disabled.
					if(isNotificationEnabled(notificationType)){
						// show_detail 0 picks link notifications built from url, 1 picks issue
						// notifications built from issue_type and issue_idx; any other value shows
						// nothing and stores no idx.
						if(showDetail == 0){
							// Size 2 needs JELLY_BEAN or later for the big-picture style; older
							// devices fall back to the plain link notification.
							if(notificationSize == 2){
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
									try {
										// Without a network no download starts and the idx stays
										// unstored, so the next alarm retries this message.
										if (NetworkListener
												.isNetworkAvailable(context)) {
											new DownloadImage(context, currentMessageId, notificationSize, "NOTI_IMG", true,
													adUrl, "Than Sin", serverMessage).execute(new String[]{imageUrl});
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}else{
									NotificationHelper.showUrlNotification(context, adUrl, "Than Sin",
											serverMessage);
									// commit writes synchronously, so the idx is saved before the
									// receiver returns.
									prefs.edit()
											.putInt("PUSH_MESSAGE2_LAST_ID",
													currentMessageId).commit();
								}
							}
							
							// Size 1 downloads an image first; every other size but 2 reaches the
							// else branch and shows a plain notification, storing the idx at once.
							else if(notificationSize == 1){
								try {
									if (NetworkListener
											.isNetworkAvailable(context)) {
										new DownloadImage(context, currentMessageId, notificationSize, "NOTI_IMG", true,
												adUrl, "Than Sin", serverMessage).execute(new String[]{imageUrl});
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}else{
								NotificationHelper.showUrlNotification(context, adUrl, "Than Sin",
										serverMessage);
								prefs.edit()
										.putInt("PUSH_MESSAGE2_LAST_ID",
												currentMessageId).commit();
							}
							
						}else if(showDetail == 1){

							if(notificationSize == 2){
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
									try {
										if (NetworkListener
												.isNetworkAvailable(context)) {
											// Same split as the link case but through the issue
											// constructor, whose DownloadImage later calls the
											// issue notification helpers.
											new DownloadImage(context, currentMessageId, notificationSize, "NOTI_IMG", "Than Sin",
													serverMessage, issueType, issueId).execute(new String[]{imageUrl});
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}else{
									NotificationHelper.showMusicNotification(context, "Than Sin", serverMessage, issueType, issueId);
									prefs.edit()
											.putInt("PUSH_MESSAGE2_LAST_ID",
													currentMessageId).commit();
								}
							}
							
							else if(notificationSize == 1){
								try {
									if (NetworkListener
											.isNetworkAvailable(context)) {
										new DownloadImage(context, currentMessageId, notificationSize, "NOTI_IMG", "Than Sin",
												serverMessage, issueType, issueId).execute(new String[]{imageUrl});
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}else{
								NotificationHelper.showMusicNotification(context, "Than Sin", serverMessage, issueType, issueId);
								prefs.edit()
										.putInt("PUSH_MESSAGE2_LAST_ID",
												currentMessageId).commit();
							}
						}
					}else{
						// A disabled type stores no idx, so the same reply is checked and skipped
						// again on every alarm until the idx changes.
						APPLog.info("Noti", "Off"+notificationType);
					}
					

					APPLog.info("Push Message Link 2 Current ID",
							"" + currentMessageId);
					APPLog.info("Push Message Link 2 Last ID", "" + lastMessageId);
					APPLog.info("Push Message Link 2 ", "not same");
				} else {
					APPLog.info("Push Message Link 2 Current ID",
							"" + currentMessageId);
					APPLog.info("Push Message Link 2 Last ID", "" + lastMessageId);
					APPLog.info("Push Message Link 2 ", "same");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The interval is read in minutes, e.g. 15 gives 15*1000*60 = 900000 ms, and the first firing
	 * is due now; request code 0 with no flags yields a matching PendingIntent on repeat calls, so
	 * the existing alarm is replaced.
	 */
	public void schedule(Context context) {

		prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		intervalMinutes = prefs.getInt(Constants.pushMessageInterval, 1);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(),
				intervalMinutes*1000*60,
				pendingIntent);

		// BootReceiver is enabled alongside the alarm and disabled again by cancelSchedule;
		// DONT_KILL_APP keeps the process alive during the change.
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

	}

	public boolean isNotificationEnabled(int notiType) {

		boolean isOn = false;

		if (notiType == 1) {
			isOn = prefs.getBoolean("NOTI_SETTING_1", true);
		} else if (notiType == 2) {
			isOn = prefs.getBoolean("NOTI_SETTING_2", true);
		} else if (notiType == 3) {
			isOn = prefs.getBoolean("NOTI_SETTING_3", true);
		}

		return isOn;
	}

	/**
	 * The alarm is cancelled only when schedule ran on this same instance; otherwise alarmManager
	 * is null and only BootReceiver is disabled.
	 */
	public void cancelSchedule(Context context) {
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}

		try {
			ComponentName receiver = new ComponentName(context,
					BootReceiver.class);
			PackageManager pm = context.getPackageManager();

			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		// These fields are set on every firing before any request, since this instance may never
		// have run schedule.
		prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);

		app = (ThanSinApplication) context.getApplicationContext();
		app.getRequestQueue();

		// Offline firings send nothing but still log the wake time below.
		if (NetworkListener.isNetworkAvailable(context)) {
			try {
				sendPushRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		APPLog.info("Wake", "" + DateFormat.getDateTimeInstance().format(new Date()));
		APPLog.info("Wake time", "" + prefs.getInt(Constants.currentPushMessageInterval, 1));
		
	}

	/**
	 * Collects account identifiers from preferences with empty, 0 or false defaults plus the
	 * device udid, and "" + forces sub_id to a string; a JSONException leaves the object partly
	 * filled but still returned.
	 */
	JSONObject buildRequestBody() {
		JSONObject jsonParameters = new JSONObject();
		try {
			jsonParameters.put("google_id", prefs.getString(
					"GOOGLE_ID", ""));
			jsonParameters.put("google_email", prefs.getString(
					"GOOGLE_EMAIL", ""));
			jsonParameters.put("udid", Util.getUdid(context));
			jsonParameters.put("email", prefs.getString(
					"WUNZINN_ACC_EMAIL", ""));
			jsonParameters.put("facebook_id", prefs.getString(
					"FACEBOOK_ID", ""));
			jsonParameters.put("login_type", prefs.getInt(
					"LOGIN_IN_TYPE", 0));
			jsonParameters.put("linked", prefs.getBoolean(
					"LINKED", false));
			jsonParameters.put("sub_id",
					"" + prefs.getString("MCONNECT_ID", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonParameters;
	}
}
