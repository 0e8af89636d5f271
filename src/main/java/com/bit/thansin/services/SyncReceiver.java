/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver, and switches
 * BootReceiver on or off along with it. scheduleSync sets the alarm and enables BootReceiver, and
 * cancelSync removes the alarm and disables BootReceiver. On each alarm, onReceive readies the
 * app's request queue and logs the wake time and the stored push interval.
 */
package com.bit.thansin.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bit.thansin.APPLog;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;

import java.text.DateFormat;
import java.util.Date;

public class SyncReceiver extends WakefulBroadcastReceiver{

	private Context context;
	private SharedPreferences prefs;
	private ThanSinApplication app;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	/**
	 * Alarm period in minutes. scheduleSync sets it to 2 before use, giving 2 * 1000 * 60 = 120000
	 * ms.
	 */
	private static int interval = 1;
	
	public void scheduleSync(Context context) {
		prefs = context.getSharedPreferences(
				"thansin", Context.MODE_PRIVATE);
		
		// sync interval in minutes
		interval = 2;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SyncReceiver.class);
		// The explicit intent targets this receiver, so each alarm lands in onReceive.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);

		// Inexact, so the system may batch or shift the firings. RTC_WAKEUP wakes the device, and
		// a start time of now makes the first firing due at once.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), interval * 1000 * 60, alarmIntent);
		
		
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // BootReceiver stays enabled until cancelSync disables it. DONT_KILL_APP keeps the app
        // process running through the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
	}

	public void cancelSync(Context context) {
		// alarmManager and alarmIntent are instance fields, so the alarm is cancelled only if
		// scheduleSync ran on this same object. Otherwise only BootReceiver is disabled.
		if (alarmManager != null) {
			alarmManager.cancel(alarmIntent);
		}
		
		try{
			ComponentName receiver = new ComponentName(context, BootReceiver.class);
	        PackageManager pm = context.getPackageManager();
	
	        pm.setComponentEnabledSetting(receiver,
	                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	                PackageManager.DONT_KILL_APP);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		prefs = context.getSharedPreferences(
				"thansin", Context.MODE_PRIVATE);
		this.app = (ThanSinApplication) context
				.getApplicationContext();
		app.getRequestQueue();
		if (NetworkListener.isNetworkAvailable(context)) {
		}
		
		APPLog.info("Wake Sync", "" + DateFormat.getDateTimeInstance().format(new Date()));
		// Logs the preference under Constants.currentPushMessageInterval, defaulting to 1, not the
		// interval field.
		APPLog.info("Wake Sync time", "" + prefs.getInt(Constants.currentPushMessageInterval, 1));
		
	}

}
