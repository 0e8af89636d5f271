/*
 * Checks four runtime permissions (write contacts, call phone, send SMS, write external storage)
 * and asks for all of them when any one is not granted. requestRequiredPermissions calls
 * checkMissingPermissions first and only logs when nothing is missing.
 */
package com.bit.thansin.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bit.thansin.APPLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static String[] permissions = {
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static void requestRequiredPermissions(Activity ctx) {
        if (checkMissingPermissions(ctx)) {
            try {
                // The whole array is requested, including permissions already granted, and the
                // answer returns to the activity's onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions(ctx, permissions, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            APPLog.error("App Permission Status", "All Done!");
        }
    }


    /**
     * Returns true when at least one of the four permissions is not granted, and logs the
     * collected list and its size.
     */
    public static boolean checkMissingPermissions(Activity ctx)
    {
        boolean ret = false;
        List<String> permissionNeededList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(ctx, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(ctx, permissions[i])) {
                    permissionNeededList.add(permissions[i]);
                }
                permissionNeededList.add(permissions[i]);
            }
        }
        if (permissionNeededList.size() != 0) ret = true;
        APPLog.error("App Permission Need List", permissionNeededList.toString());
        APPLog.error("App Permission Size", "" + permissionNeededList.size());

        return ret;
    }


}
