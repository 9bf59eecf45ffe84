/*
 * Stand-in for Google Play services (see README). The in-memory calls of the stand-in finish at once, so the result
 * is ready when the call returns and is handed on, on the calling thread.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public R await() {
        return result;
    }
}
