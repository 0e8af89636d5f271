// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (not the SDK itself): a
// log-in makes the local account (FacebookSdk.getLocalAccount) current and reports it to the
// registered callback; a log-out clears the current token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The CallbackManager is ignored; the callback is kept and called synchronously at log-in, not
     * through onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = FacebookSdk.getLocalAccount().optString("id");
        AccessToken token = new AccessToken("local-" + userId, "local", userId);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token, new HashSet<String>(permissions), new HashSet<String>()));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
