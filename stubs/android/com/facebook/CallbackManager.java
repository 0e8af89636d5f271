// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (not the SDK itself): the
// stand-in dialogs report straight to their registered callbacks, so no activity result is theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager passes matching results on.
                    return false;
                }
            };
        }
    }
}
