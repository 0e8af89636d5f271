// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (not the
// library itself): the stand-in services answer at once, so the result is ready when returned.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Calls back synchronously here; the library posts it.
        callback.onResult(result);
    }
}
