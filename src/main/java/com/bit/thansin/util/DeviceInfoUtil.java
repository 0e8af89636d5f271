/*
 * Measures the screen diagonal, maps it to a size letter and stores that letter, together with the
 * mode it came from, in the private thansin preferences. applySizeSetting re-measures only while
 * the stored mode is device. saveSizeSetting with isApiReq true stores a given size and switches
 * to server mode, after which applySizeSetting only logs. getBuildInfo returns one build field
 * chosen by an int code.
 */
package com.bit.thansin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;

public class DeviceInfoUtil {

    public Activity activity;
    public SharedPreferences preferences;
    private ThanSinApplication app;

    public static int sizeModeDevice = 1;
    public static int sizeModeServer = 2;
    public static int sizeModeManual = 3;
    public static String configSettingKey = "CONFIG_SETTING";

    public static int fieldSdk = 1;
    public static int fieldModel = 2;
    public static int fieldManufacturer = 3;

    public DeviceInfoUtil(Activity activity) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        app = (ThanSinApplication) this.activity.getApplicationContext();
        app.getRequestQueue();
    }

    /**
     * Codes 1, 2 and 3 return the SDK string, the model and the manufacturer; any other code
     * returns null.
     */
    public static String getBuildInfo(int field) {

        String build_manufacturer = Build.MANUFACTURER;
        String build_model = Build.MODEL;
        String build_version_sdk_int = Build.VERSION.SDK;

        if (fieldSdk == field) {
            return build_version_sdk_int;
        } else if (fieldModel == field) {
            return build_model;
        } else if (fieldManufacturer == field) {
            return build_manufacturer;
        } else {
            return null;
        }

    }

    public static String getScreenSize(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        // screen diagonal in inches
        double screenInches = Math.sqrt(x + y);

        // Under 4 inches gives s, under 6 gives m, and above 6 gives l when the isTab resource is
        // true and m otherwise; exactly 6 passes no test and gives the empty string. Example: 720
        // by 1280 px at 320 dpi gives sides of 2.25 and 4 inches, a diagonal of about 4.59, and so
        // m.
        String screenSize = screenInches < 4 ? "s" : screenInches < 6 ? "m" : screenInches > 6 ? activity.getResources().getBoolean(R.bool.isTab) ? "l" : "m" : "";
        return screenSize;
    }

    public void applySizeSetting() {

        // An absent key reads as device mode here, so the later checks, which default to 0, match
        // only a stored server or manual value.
        if (preferences.getInt(configSettingKey, sizeModeDevice) == sizeModeDevice) { // by default the size is taken from the device

            // Both connectivity results lead to the same call, so device mode always stores the
            // freshly measured size.
            if (NetworkListener.isConnected(activity)) {
                saveSizeSetting(false, "");
            }else{
                saveSizeSetting(false, "");
            }

        } else if (preferences.getInt(configSettingKey, 0) == sizeModeServer) {

            APPLog.info("Size", "Setting Server value");

        } else if (preferences.getInt(configSettingKey, 0) == sizeModeManual) {
            APPLog.info("Size", "Setting Manual");
        }
    }

    public void saveSizeSetting(boolean isApiReq, String size) {

        if (isApiReq) {

            // "" + size turns a null size into the text null; size and mode are two separate
            // commits, with the size written first.
            preferences.edit().putString(Constants.screenSizeKey, "" + size).commit();
            preferences.edit().putInt(configSettingKey, sizeModeServer).commit();
            APPLog.info("Size", "Setting From Server");

        } else {
            preferences.edit().putString(Constants.screenSizeKey, "" + DeviceInfoUtil.getScreenSize(activity)).commit();
            preferences.edit().putInt(configSettingKey, sizeModeDevice).commit();
            APPLog.info("Size", "Setting From Device");
        }

    }
}
