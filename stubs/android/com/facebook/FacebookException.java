// Stand-in for the Facebook Android SDK's com.facebook.FacebookException (not the SDK itself).
package com.facebook;

/**
 * Only two constructors; the SDK class also takes a cause or a format.
 */
public class FacebookException extends RuntimeException {

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
