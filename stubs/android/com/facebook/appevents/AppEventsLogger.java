// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (not the SDK
// itself): app events are analytics reports to Facebook; the stand-in sends none.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
