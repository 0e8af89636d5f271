/*
 * Shared helpers for the Robolectric tests. One server instance is created lazily and reset before
 * each use, and its config link is written into the app's "thansin" preferences so the app's
 * requests reach it. Every wait here (configured, repliesHandled, pull, nextStarted) is built on
 * waitFor, which drives the main looper while background threads finish, with a condition read
 * from prefs, the Volley queue, a view or the shadow application. open and texts turn a started
 * intent into a resumed activity and read what it shows.
 */
package com.bit.thansin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bit.thansin.async.GetConfig;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helpers: the stand-in server, the app's prefs, waiting on the app's threads, following the screens. */
public final class Screens {

    /**
     * Static, so the server starts once per test JVM; each server() call resets it rather than
     * creating another.
     */
    private static StandInServer server;

    private Screens() {
    }

    /** The stand-in server, started once and put back to its seeded state, with config_link pointed at it. */
    public static StandInServer server() throws Exception {
        // Created only on first use; later calls reuse the same running server.
        if (server == null) {
            server = new StandInServer().start();
        }
        // Reset on every call so data added or calls recorded by one test do not carry into the
        // next.
        server.reset();
        // the app targets SDK 22: the system grants the manifest's permissions at install, and Main asks for none
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // commit returns only after the write, so the link is stored before the caller goes on to
        // start GetConfig or Splash.
        prefs().edit().putString("config_link", server.configLink()).commit();
        return server;
    }

    /** The server as server() gives it, after the app has fetched its config (GetConfig, as Splash starts it). */
    public static StandInServer configured() throws Exception {
        final StandInServer server = server();
        // Runs the same task Splash starts, so the links the app uses come from this server's
        // config.
        new GetConfig(app()).execute(new String[]{""});
        // Waits up to 10 s; message_link starting with server.base() is taken as proof that the
        // fetched config, not an older one, is stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // GetConfig commits every link at once
                return prefs().getString("message_link", "").startsWith(server.base());
            }
        }, 10000);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("thansin", 0);
    }

    /** Runs the main looper until the condition holds (the app's own threads and the server work meanwhile). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The deadline is wall time; the looper is idled before the first check, so a condition
        // that only needs pending main-thread work returns without sleeping.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that turns true on the last pass still
            // succeeds; the AssertionError is what nextStarted catches to return null.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives the app's worker threads and the server time to run between
            // looper passes.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the app has handled the reply to every request in its Volley queue. */
    public static void repliesHandled() throws Exception {
        // The cast only works when the test application is a ThanSinApplication.
        final RequestQueue queue = ((ThanSinApplication) app()).getRequestQueue();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A one-element array, so the anonymous filter can update a count held by the
                // enclosing callable.
                final int[] pending = {0};
                // a filter that cancels nothing visits each request still waiting for its reply to be handled
                queue.cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        pending[0]++;
                        return false;
                    }
                });
                // Zero means no request is left in the queue; with two requests in flight the
                // count is 2, and the loop idles and checks again.
                return pending[0] == 0;
            }
        }, 10000);
    }

    /** A pull on the screen's list as the user makes it (the spinner shows, the screen loads); waits until the screen stops the spinner. */
    public static void pull(Activity screen, int layoutId) throws Exception {
        final SwipyRefreshLayout layout = (SwipyRefreshLayout) screen.findViewById(layoutId);
        // Set by hand because onRefresh is called directly rather than through a drag, so the
        // spinner state a real pull leaves comes first.
        layout.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) screen).onRefresh(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen clearing the spinner is the signal that its load has finished.
                return !layout.isRefreshing();
            }
        }, 10000);
    }

    /** Waits for the next activity the app starts, and returns its intent (null after the timeout). */
    public static Intent nextStarted(long timeoutMillis) throws Exception {
        // Holds the intent so the callable can hand it back out.
        final Intent[] found = new Intent[1];
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // getNextStartedActivity removes the intent from the shadow's queue, so each
                    // started activity is returned once.
                    found[0] = shadowOf(app()).getNextStartedActivity();
                    return found[0] != null;
                }
            }, timeoutMillis);
        } catch (AssertionError timedOut) {
            return null;
        }
        return found[0];
    }

    /** Starts the activity an intent names, as the system would, and runs it to resumed. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's explicit component; an intent without one throws
        // NullPointerException here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling afterwards lets work posted during resume run before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        // Starting from the decor view covers the action bar as well as the content.
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Returning here also skips the whole subtree, so text inside a hidden container is not
        // reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank and whitespace-only texts are dropped; kept texts are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
