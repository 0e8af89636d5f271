// Stand-in for the Facebook Android SDK's com.facebook.AccessToken (not the SDK itself): the
// current token of the local account, kept in the SDK's own preferences file.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    /**
     * The SDK's constructor also takes permissions, declined permissions, a token source and
     * expiry and refresh dates; this one keeps only three strings.
     */
    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Sets the current token, stores it and tells every tracking AccessTokenTracker of a change. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
            if (accessToken != null) {
                editor.putString("token", accessToken.token).putString("application_id", accessToken.applicationId)
                        .putString("user_id", accessToken.userId);
            }
            editor.commit();
        }
        if (oldAccessToken != accessToken) {
            // Trackers are called at once on the caller's thread here; the SDK tells them through
            // a local broadcast.
            for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.TRACKERS)) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
            }
        }
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        currentAccessToken = userId == null ? null
                : new AccessToken(prefs.getString("token", ""), prefs.getString("application_id", ""), userId);
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}
