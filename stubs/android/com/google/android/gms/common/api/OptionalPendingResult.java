// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalPendingResult (not
// the library itself).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {

    private final boolean done;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        this.done = done;
    }

    /** True when the result was available at once (e.g. a silent sign-in with a stored account). */
    public boolean isDone() {
        return done;
    }

    public R get() {
        return await();
    }
}
