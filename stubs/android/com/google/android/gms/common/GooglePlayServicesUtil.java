// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not the
// library itself): the stand-in services are present and run in this app's own process.
package com.google.android.gms.common;

import android.content.Context;
import android.os.Process;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static String getErrorString(int errorCode) {
        // Names only SUCCESS; the library names each known code, such as SERVICE_MISSING.
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    public static boolean isGooglePlayServicesUid(Context context, int uid) {
        return uid == Process.myUid();
    }
}
