/*
 * Tests the push-message poll. fireAlarm sends the PendingIntent of the scheduled AlarmReceiver
 * alarm, which makes the app request push_message_link_2. shown() waits until the stored
 * PUSH_MESSAGE2_LAST_ID equals the expected id and returns the notification posted with id 10.
 * pollQuietly checks the opposite case: a poll that reaches the server but must leave the last id
 * unchanged. Messages are queued with addPush before each poll. The notification and alarm
 * managers persist within a test, so tests call cancelAll between steps and count only new
 * notifications.
 */
package com.bit.thansin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.bit.thansin.APPLog;
import com.bit.thansin.AppSetting;
import com.bit.thansin.R;
import com.bit.thansin.Screens;
import com.bit.thansin.fragments.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** J1 push poll, J2 notification tap, J4 PushNotification and APIBroadcast, and the rules of the poll. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StandInServer server;
    private NotificationManager manager;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        server = Screens.configured();
        manager = (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) Screens.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Fires the app's scheduled AlarmReceiver alarm as the system would. */
    private void fireAlarm() throws Exception {
        // Only the alarm whose saved intent targets AlarmReceiver is sent, and other scheduled
        // alarms are ignored. If there is none, the test fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
                return;
            }
        }
        throw new AssertionError("AlarmReceiver is not scheduled");
    }

    private Notification shown(final int pushId) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last id changes only after the reply has been handled, so reaching pushId
                // shows the message was processed.
                return Screens.prefs().getInt("PUSH_MESSAGE2_LAST_ID", 0) == pushId;
            }
        }, 8000);
        return shadowOf(manager).getNotification(10);
    }

    /** Polls once more and lets the reply arrive; the last id must stay. */
    private void pollQuietly(int lastId) throws Exception {
        // The call count is taken before the alarm fires, so the wait passes only on a new
        // request.
        final int before = server.callsTo("push_message_link_2").size();
        fireAlarm();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.callsTo("push_message_link_2").size() > before;
            }
        }, 8000);
        // The reply is fully handled before the last id is checked, so an update that arrives late
        // cannot slip past the assertion.
        Screens.repliesHandled();
        assertEquals(lastId, Screens.prefs().getInt("PUSH_MESSAGE2_LAST_ID", 0));
    }

    /**
     * Counts threads whose class belongs to the Volley package. This shows whether starting the
     * service created another request queue.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.android.volley.")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void alarmPollsAndShowsLinkAndImageNotifications() throws Exception {
        server.addPush(5, "New songs this week", "http://shop.example/new");
        fireAlarm();
        Notification link = shown(5);
        assertEquals("New songs this week", shadowOf(link).getContentText().toString());
        Intent open = shadowOf(link.contentIntent).getSavedIntent();
        // A link push opens its link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://shop.example/new", open.getDataString());

        manager.cancelAll();
        server.addPush(6, "Big picture", 2, 0, "", "", "http://shop.example/big", 2, "push.png");
        fireAlarm();
        Notification big = shown(6);
        assertEquals("Big picture", shadowOf(big).getContentText().toString());
        // The picture extra is set because this push carries an image. After the cancelAll above,
        // exactly one notification is present.
        assertNotNull(big.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, shadowOf(manager).size());

        // after a reboot the receiver schedules the alarms again
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Removes every alarm so that only the boot receiver can bring them back. The receiver
            // must schedule two alarms within 2 s.
            alarms.cancel(alarm.operation);
        }
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        Screens.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(alarms).getScheduledAlarms().size() == 2;
            }
        }, 2000);
    }

    @Test
    public void tappingIssueNotificationOpensTheSong() throws Exception {
        // an issue push with a custom image
        server.addPush(8, "Listen to Shwe Yin", 3, 1, "music", "1001", "", 1, "push.png");
        fireAlarm();
        Notification issue = shown(8);
        // The custom image makes the notification use the part_custom layout.
        assertEquals(R.layout.part_custom, issue.contentView.getLayoutId());
        PendingIntent tap = issue.contentIntent;
        Intent service = shadowOf(tap).getSavedIntent();
        // The tap does not open a screen directly: it starts the SyncDetail service.
        assertEquals(SyncDetail.class.getName(), service.getComponent().getClassName());

        // Starting SyncDetail requests issue_detail with issue id 1001, then starts
        // DetailActivity.
        Robolectric.buildService(SyncDetail.class, service).create().startCommand(0, 1);
        Intent detail = Screens.nextStarted(8000);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", server.callsTo("issue_detail").get(0).body.get("issue_id").getAsString());
        assertTrue(Screens.texts(Screens.open(detail)).contains("Title :  Shwe Yin"));

        // a detail reply that lacks required fields opens nothing (its own link, so the server's issue_detail stays)
        server.register("issue_detail_partial", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Call call) {
                // A reply whose music object has only idx and title.
                return "{\"result\":1,\"music\":{\"idx\":\"1001\",\"title\":\"Shwe Yin\"}}";
            }
        });
        Screens.prefs().edit().putString("issue_detail", server.link("issue_detail_partial")).commit();
        Robolectric.buildService(SyncDetail.class, service).create().startCommand(0, 1);
        Screens.repliesHandled();
        // With required fields missing, SyncDetail starts no activity.
        assertNull(shadowOf(Screens.app()).getNextStartedActivity());
    }

    @Test
    public void pushNotificationServicePollsAndApiBroadcastIsLogged() throws Exception {
        server.addPush(12, "Service message", "http://shop.example/");
        // The PushNotification service polls once when it starts.
        Robolectric.buildService(PushNotification.class).create().startCommand(0, 1);
        assertEquals("Service message", shadowOf(shown(12)).getContentText().toString());
        // started again while the server still answers the same message: nothing new shown, no new Volley threads
        manager.cancelAll();
        // Baseline thread count. A second start with the same message must show nothing, because
        // its id has been seen, and must add no Volley threads.
        int threads = volleyThreads();
        Robolectric.buildService(PushNotification.class).create().startCommand(0, 1);
        Screens.repliesHandled();
        assertEquals(0, shadowOf(manager).size());
        assertEquals(threads, volleyThreads());

        // debugEnabled is static and shared with other tests, so its old value is restored in
        // finally.
        boolean debug = APPLog.debugEnabled;
        APPLog.debugEnabled = true;
        try {
            // The receiver logs the SERVICE_API extra under the prefixed WZ_API_FROM_TZ tag. With
            // debug on, the log is recorded and can be read back.
            Screens.app().sendBroadcast(new Intent("com.bit.wz_api_service")
                    .putExtra("SERVICE_API", "{\"api\":\"balance\"}"));
            Screens.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowLog.getLogsForTag(APPLog.logPrefix + "WZ_API_FROM_TZ").isEmpty();
                }
            }, 2000);
        } finally {
            APPLog.debugEnabled = debug;
        }
        assertEquals("{\"api\":\"balance\"}",
                ShadowLog.getLogsForTag(APPLog.logPrefix + "WZ_API_FROM_TZ").get(0).msg);
    }

    @Test
    public void seenIdsAndSwitchedOffTypesShowNothing() throws Exception {
        server.addPush(20, "Once only", "http://shop.example/");
        fireAlarm();
        shown(20);
        manager.cancelAll();
        // Polling again with id 20 already seen shows nothing and leaves the last id at 20.
        pollQuietly(20);
        assertEquals(0, shadowOf(manager).size());

        // the user switches type 2 off in the settings screen
        AppSetting settings = Robolectric.buildActivity(AppSetting.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.switch2)).performClick();
        assertFalse(Screens.prefs().getBoolean("NOTI_SETTING_2", true));
        server.addPush(21, "Switched off", 2, 0, "", "", "http://shop.example/", 0, "");
        // Push 21 is of the switched-off type, so nothing is shown and the last id stays 20.
        pollQuietly(20);
        assertEquals(0, shadowOf(manager).size());

        // an image push whose image can't be fetched shows nothing and is tried again on the next poll
        server.addPush(22, "No image", 1, 0, "", "", "http://shop.example/", 2, "missing.gif");
        // The image fails to load, so the last id stays 20 and the push remains pending. The test
        // waits until the server sees the image request, then polls again to confirm that the
        // retry also shows nothing.
        pollQuietly(20);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.callsTo("files/missing.gif").isEmpty();
            }
        }, 8000);
        pollQuietly(20);
        assertEquals(0, shadowOf(manager).size());
    }
}
