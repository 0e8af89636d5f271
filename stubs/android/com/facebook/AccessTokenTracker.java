// Stand-in for the Facebook Android SDK's com.facebook.AccessTokenTracker (not the SDK itself):
// told by AccessToken.setCurrentAccessToken when the current token changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    /**
     * A static list called directly here; the SDK's tracker registers a broadcast receiver
     * instead.
     */
    static final List<AccessTokenTracker> TRACKERS = new ArrayList<AccessTokenTracker>();

    /** As in the SDK, a new tracker starts tracking at once. */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!TRACKERS.contains(this)) {
            TRACKERS.add(this);
        }
    }

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    public boolean isTracking() {
        return TRACKERS.contains(this);
    }
}
