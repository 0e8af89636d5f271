// Stand-in for the Facebook Android SDK's com.facebook.share.widget.AppInviteDialog (not the SDK
// itself): the invite page is Facebook's external page, not served, so showing it opens nothing;
// like the SDK's web fallback it can always be shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final class Result {
        private final Bundle bundle;

        public Result(Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getData() {
            return bundle;
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent appInviteContent) {
    }

    /**
     * Empty, so the callback is never called, whereas the SDK reports the dialog's outcome to it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }
}
