/*
 * Thin wrapper over android.util.Log: each method logs only while debugEnabled is true, which it
 * is not by default, and puts logPrefix in front of the tag.
 */
package com.bit.thansin;

import android.util.Log;

public class APPLog {


    // flag for logging
    public static boolean debugEnabled = false;

    // prefix for all log tags
    public static String logPrefix = "ThanSin ---> ";

    public static void verbose(String tag, String message)
    {
        if (debugEnabled)
        {
            Log.v(logPrefix + tag, message);
        }
    }

    public static void error(String tag, String message)
    {
        if (debugEnabled)
        {
            Log.e(logPrefix + tag, message);
        }
    }

    public static void info(String tag, String message)
    {
        if (debugEnabled)
        {
            Log.i(logPrefix + tag, message);
        }
    }


}
