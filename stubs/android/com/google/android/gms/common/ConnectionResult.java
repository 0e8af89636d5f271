// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not the
// library itself).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return statusCode == SUCCESS ? null : GooglePlayServicesUtil.getErrorString(statusCode);
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    /**
     * Always false in this stub; Play services gives true when the result carries a resolution
     * PendingIntent.
     */
    public boolean hasResolution() {
        return false;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + GooglePlayServicesUtil.getErrorString(statusCode) + "}";
    }
}
