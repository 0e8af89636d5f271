/*
 * Most helpers read the "thansin" prefs through getPrefs; that file also holds the login ids and
 * the config values. The request helpers build on one another: getUdid and getSignatureHash feed
 * the auth header, and buildAccountJson is the base that buildLoginJson and buildPaymentPayload
 * extend. Typefaces are cached in static fields for the life of the process, while the download
 * flags live in a separate "TEMP" prefs file.
 */
package com.bit.thansin.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bit.thansin.APPLog;
import com.bit.thansin.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the screens, services and tasks: device id and auth headers for the
 * server calls, the account body, app version, Myanmar typefaces, download-state flags in the
 * "TEMP" prefs, downloaded-file checks, toasts, keyboard and analytics logging.
 */
public class Util {

    // asset files of the two Myanmar fonts
    public static String zawgyiFontAsset = "fonts/zawgyi.ttf";
    public static String pyidaungsuFontAsset = "fonts/pyidaungsu.ttf";

    // pref that keeps a generated id when the device has no ANDROID_ID
    private static String udidKey = "UDID";

    private static Typeface zawgyiTypeface;
    private static Typeface pyidaungsuTypeface;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    /**
     * The device id sent as "udid" in every request: ANDROID_ID, or an id made once and kept in
     * the prefs when the device reports none.
     */
    public static String getUdid(Context context) {
        // ANDROID_ID is read first on every call; the stored id is only the fallback.
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null || udid.length() == 0) {
            SharedPreferences prefs = getPrefs(context);
            udid = prefs.getString(udidKey, "");
            if (udid.length() == 0) {
                // This gives 32 hex digits once the four hyphens of the 36-character UUID are
                // removed.
                udid = UUID.randomUUID().toString().replace("-", "");
                // commit writes at once, so a call right after this one sees the same id.
                prefs.edit().putString(udidKey, udid).commit();
            }
        }
        return udid;
    }

    /**
     * SHA-1 (hex) of the certificate the app is signed with; "" when it cannot be read.
     */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signing certificate is hashed; SHA-1 gives 20 bytes, which become 40
            // hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so byte -1 prints as "ff"
                // and not as a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Value of the auth header: Basic base64(udid:signature hash), as the Retrofit calls send it.
     */
    public static String buildAuthHeader(Context context) {
        String basic = getUdid(context) + ":" + getSignatureHash(context);
        // NO_WRAP leaves out the newlines that Base64 adds by default, so the value stays on one
        // header line.
        return "Basic " + Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Headers for the Volley requests: the auth header under the name in R.string.auth_header.
     */
    public static Map<String, String> buildAuthHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        // A new map is built on each call, so callers may add their own headers to it.
        headers.put(context.getResources().getString(R.string.auth_header), buildAuthHeader(context));
        return headers;
    }

    /**
     * The account body most requests send: login ids, udid, login type, linked, sub_id, platform
     * 2 and app "ts".
     */
    public static JSONObject buildAccountJson(Context context) {
        SharedPreferences prefs = getPrefs(context);
        JSONObject json = new JSONObject();
        // On a JSONException, the object is returned with whatever was put before the failing
        // field.
        try {
            json.put("google_id", prefs.getString("GOOGLE_ID", ""));
            json.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            json.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            json.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            json.put("udid", getUdid(context));
            // 0 when the user has never logged in, which matches no LoginType value.
            json.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            json.put("linked", prefs.getBoolean("LINKED", false));
            json.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
            json.put("platform", 2);
            json.put("app", "ts");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Body of the config request: the account body plus app version, device size and build info.
     */
    public static JSONObject buildLoginJson(Context context) {
        // Starts from the account body, so the config call sends the same ids as the other
        // requests.
        JSONObject json = buildAccountJson(context);
        try {
            json.put("version", getVersionCode(context));
            // Empty until something stores the screen size under screenSizeKey.
            json.put("device_size", getPrefs(context).getString(Constants.screenSizeKey, ""));
            json.put("device_brand", DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldManufacturer));
            json.put("device_model", DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldModel));
            json.put("device_sdk", DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldSdk));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The "data" query value of the carrier bill page: the account body with the code, as URL-safe
     * base64.
     */
    public static String buildPaymentPayload(Context context, String code) {
        JSONObject json = buildAccountJson(context);
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL_SAFE swaps + and / for - and _, and NO_PADDING drops the trailing = signs, so the
        // text can go into a query value without escaping.
        return Base64.encodeToString(json.toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Where the myKyat payment returns to: the redirect_link from the config.
     */
    public static String buildCallbackUrl(Context context) {
        // Empty until the config has been fetched.
        return getPrefs(context).getString(Constants.redirectLink, "");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty name differs from any stored server version, so hasUpdate then reports an
        // update.
        return info == null ? "" : info.versionName;
    }

    /**
     * The Zawgyi font from the assets, loaded once.
     */
    public static Typeface getZawgyiTypeface(Context context) {
        // Loaded on first use and kept in a static field, so later calls return the same object
        // instead of reading the asset again.
        if (zawgyiTypeface == null) {
            zawgyiTypeface = Typeface.createFromAsset(context.getAssets(), zawgyiFontAsset);
        }
        return zawgyiTypeface;
    }

    /**
     * The Pyidaungsu (Unicode) font from the assets, loaded once.
     */
    public static Typeface getPyidaungsuTypeface(Context context) {
        if (pyidaungsuTypeface == null) {
            pyidaungsuTypeface = Typeface.createFromAsset(context.getAssets(), pyidaungsuFontAsset);
        }
        return pyidaungsuTypeface;
    }

    /**
     * Download state of one item in the "TEMP" prefs: key id is true while it downloads; while a
     * download is in progress id + "DownloadType" holds downloadType (false shows "Cancel
     * Download"), otherwise it is removed.
     */
    public static void saveTempDownloadFlag(Context context, String id, boolean downloading,
                                            boolean inProgress, boolean downloadType) {
        // Both keys go through one editor and one commit, so they change together.
        SharedPreferences.Editor editor = context.getSharedPreferences("TEMP", Context.MODE_PRIVATE).edit();
        editor.putBoolean(id, downloading);
        if (inProgress) {
            editor.putBoolean(id + "DownloadType", downloadType);
        } else {
            // The type key is removed when no download is in progress, so no stale type is left
            // behind after a download ends.
            editor.remove(id + "DownloadType");
        }
        editor.commit();
    }

    /**
     * True when the audio file name + ".mp3" is in the sdcard folder.
     */
    public static boolean isAudioFileExists(Context context, String fileName) {
        // fileName has no extension: for "abc" this checks <sdcard path>/abc.mp3.
        return new File(Constants.getSdcardPath(context) + "/" + fileName + ".mp3").exists();
    }

    /**
     * "5 minutes ago" style text for a post time in Unix seconds (milliseconds are taken as they
     * are).
     */
    public static String timeAgo(long time, Context context) {
        // The 1e11 threshold splits the units. A seconds value of 1700000000 is below it and
        // becomes 1700000000000 ms, while a milliseconds value such as 1700000000000 is left as it
        // is.
        if (time < 100000000000L) {
            time = time * 1000;
        }
        // MINUTE_IN_MILLIS makes a minute the smallest unit shown, so differences under a minute
        // are not shown in seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Ends the input of a field: hides the keyboard and drops the focus.
     */
    public static void submitEditText(EditText editText) {
        hideKeyboard(editText);
        editText.clearFocus();
    }

    /**
     * Opens the installed app, or its store page when it is not installed.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // A null launch intent means the app is not installed or cannot be launched, so the
            // store page is tried through the market scheme first.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK lets a context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // Analytics: screens and events go to the app log.
    public static void trackScreen(Context context, String screenName) {
        APPLog.info("Screen", screenName);
    }

    public static void trackEvent(Context context, String event) {
        APPLog.info("Event", event);
    }
}
