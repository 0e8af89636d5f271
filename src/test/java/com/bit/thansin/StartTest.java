/*
 * Drives the launch path through Splash. Each test gets a freshly reset server from setUp, starts
 * Splash, and reads the intent of the next started activity along with prefs and notifications.
 * Some tests shorten the static Constants.delayMillis so Splash moves on quickly, and tearDown
 * puts back the value saved when the test instance was built.
 */
package com.bit.thansin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.util.Constants;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** A1 start and config, A3 start-up message. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandInServer server;
    /**
     * JUnit builds a new instance per test, so this captures the value as it stands before the
     * test changes it.
     */
    private final long delay = Constants.delayMillis;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    @After
    public void tearDown() {
        // Restoring keeps a shortened delay from carrying into later tests in the same JVM.
        Constants.delayMillis = delay;
    }

    private Intent launch() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        // Allows the splash delay plus 8 s for the next screen; the result is null if nothing
        // started in that time.
        return Screens.nextStarted(Constants.delayMillis + 8000);
    }

    @Test
    public void freshInstallFetchesConfigAndAsksForLanguage() throws Exception {
        Intent next = launch();
        assertEquals(LanguageCheckActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Screens.prefs().getBoolean("is_config", false));
        // search_link is waited for while message_link is asserted at once, so the test does not
        // rely on search_link being stored by the time the next screen starts.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.link("search_link").equals(Screens.prefs().getString("search_link", null));
            }
        }, 8000);
        assertEquals(server.link("message_link"), Screens.prefs().getString(Constants.messageLink, null));
        // The default of 0 ensures a missing key cannot pass.
        assertEquals(60, Screens.prefs().getInt(Constants.pushMessageInterval, 0));
    }

    @Test
    public void languageChosenRoutesToLoginOrMain() throws Exception {
        Constants.delayMillis = 10;
        // With the language already chosen, Splash goes past LanguageCheckActivity.
        Screens.prefs().edit().putBoolean("isLanguageCheck", true).commit();
        Intent next = launch();
        assertEquals(ChooseLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("from_screen", 0));

        // With the same prefs and login marked done, the second launch must go to Main instead.
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).commit();
        assertEquals(Main.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void startUpMessageIsShownOncePerId() throws Exception {
        Constants.delayMillis = 10;
        // Message 7 is registered before launch, so the first fetch returns it.
        server.addMessage(7, "New songs this week", "0", "");
        final NotificationManager manager =
                (NotificationManager) Screens.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts calls made before this test's launches, so the later waits compare against
        // before+2 and before+3 rather than absolute numbers.
        final int before = server.callsTo("message_link").size();
        launch();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored last id reaching 7 shows the message was handled.
                return Screens.prefs().getInt("PUSH_MESSAGE_LAST_ID", 0) == 7;
            }
        }, 8000);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New songs this week", shadowOf(shown).getContentText().toString());

        // Cleared so the second launch's notification count starts from zero.
        manager.cancelAll();
        launch();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One call per launch: the first launch made one and this launch makes the second.
                return server.callsTo("message_link").size() == before + 2;
            }
        }, 8000);
        // Seeing the call is not enough, since its reply is handled later on the main thread; the
        // count is checked only once the queue has drained.
        Screens.repliesHandled();
        assertEquals(0, shadowOf(manager).size());

        // a reply without idx and action_type is no message: nothing is shown and the last id stays
        JsonObject broken = new JsonObject();
        broken.addProperty("message", "No id");
        // Added straight to the server's message list so the next reply carries it.
        server.messages.add(broken);
        launch();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.callsTo("message_link").size() == before + 3;
            }
        }, 8000);
        Screens.repliesHandled();
        assertEquals(0, shadowOf(manager).size());
        // Still 7, so the malformed reply did not overwrite the stored id.
        assertEquals(7, Screens.prefs().getInt("PUSH_MESSAGE_LAST_ID", 0));
    }
}
