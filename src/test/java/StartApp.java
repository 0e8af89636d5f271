/*
 * Walks the app as it starts up: Splash is set up first. Each pass prints the current activity's
 * class and visible texts, then opens whatever activity that screen starts next. The walk ends on
 * the first screen that starts nothing, which is left showing.
 */
import android.app.Activity;
import android.content.Intent;

import com.bit.thansin.Screens;
import com.bit.thansin.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the stand-in server, points the app's config_link
 * setting at it, launches the manifest's launcher activity (Splash) under Robolectric and follows the screens it
 * opens, printing each with its visible texts. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = Screens.server();
        System.out.println("stand-in server: " + server.base());
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getName());
            for (String text : Screens.texts(screen)) {
                System.out.println("   " + text);
            }
            // Screens.nextStarted is given 8000 ms; a null result ends the loop instead of opening
            // anything.
            Intent next = Screens.nextStarted(8000);
            screen = next == null ? null : Screens.open(next);
        }
        System.out.println("(waiting for the user)");
    }
}
