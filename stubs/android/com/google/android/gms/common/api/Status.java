// Stand-in for Google Play services' com.google.android.gms.common.api.Status (not the library
// itself). Codes as in CommonStatusCodes: 0 success, 4 sign-in required, 12501 sign-in cancelled.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
