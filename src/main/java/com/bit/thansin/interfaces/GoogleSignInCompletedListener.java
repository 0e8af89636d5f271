/*
 * Callback reporting whether a Google sign-in finished in a signed-in state.
 */
package com.bit.thansin.interfaces;

public interface GoogleSignInCompletedListener {
    void onGoogleSignInCompleted(boolean isSignedIn);
}
