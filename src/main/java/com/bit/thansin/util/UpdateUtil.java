/*
 * The constructor opens the same "thansin" prefs that GetConfig writes. hasUpdate reads the
 * version stored there and checkUpdate starts the download. installApk must receive the same base
 * name that checkUpdate gave the downloader.
 */
package com.bit.thansin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

/**
 * App update from the config: GetConfig stores the server's app_version and app_download_link;
 * DirectUpdater downloads the APK to <files>/<fileName>.apk, the app's own files folder, and hands
 * it to installApk.
 */
public class UpdateUtil {

    private Activity activity;
    private SharedPreferences prefs;

    public UpdateUtil(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    /**
     * True when the config names a version other than the installed one; false before the config
     * has been fetched.
     */
    public boolean hasUpdate() {
        String serverVersion = prefs.getString(Constants.appVersion, "");
        // This is plain inequality, not an ordering: a server "1.2" against an installed "1.3"
        // still counts as an update.
        return !serverVersion.equalsIgnoreCase("")
                && !serverVersion.equalsIgnoreCase(Util.getVersionName(activity));
    }

    /**
     * Downloads the config's APK with DirectUpdater. With checkFirst false the caller has already
     * called hasUpdate().
     */
    public void checkUpdate(boolean checkFirst) {
        if (checkFirst && !hasUpdate()) {
            return;
        }
        String version = prefs.getString(Constants.appVersion, "");
        // Version 1.4 names the file thansin_1.4, which is saved as thansin_1.4.apk; the download
        // link comes from the same config.
        new DirectUpdater(activity, "thansin_" + version, version)
                .execute(new String[]{prefs.getString(Constants.appDownloadLink, "")});
    }

    public void installApk(String fileName) {
        // getFileStreamPath resolves the name inside the app's files folder, where DirectUpdater
        // saved it.
        File apk = activity.getFileStreamPath(fileName + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
