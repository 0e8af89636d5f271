// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (not the SDK itself): keeps the
// application context and the local account that a sign-in reports.
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {

    private static Context applicationContext;
    private static JSONObject localAccount = account("100000000000001", "Local User", "local.user@example.com", "01/01/1990");

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(applicationContext);
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    /**
     * Gives null before sdkInitialize in this stub, unlike the SDK, which throws because it is not
     * initialized.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** Stand-in only: the account a Facebook sign-in reports (id, name, email, birthday MM/DD/YYYY). */
    public static void setLocalAccount(String id, String name, String email, String birthday) {
        localAccount = account(id, name, email, birthday);
    }

    /** Stand-in only: the local account as the Graph API "/me" fields. */
    public static JSONObject getLocalAccount() {
        return localAccount;
    }

    private static JSONObject account(String id, String name, String email, String birthday) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("birthday", birthday);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
