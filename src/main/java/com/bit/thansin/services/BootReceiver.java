/*
 * Re-arms both app alarms after the device restarts, using the same schedule calls the app uses
 * when first setting them.
 */
package com.bit.thansin.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot. AlarmReceiver.schedule and SyncReceiver.scheduleSync enable this
 * receiver (their cancel methods disable it); on BOOT_COMPLETED it schedules both alarms again.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver does nothing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			new AlarmReceiver().schedule(context);
			new SyncReceiver().scheduleSync(context);
		}
	}

}
