// Stand-in for Google Play services (not served by the registries here): the in-memory services
// answer at once, so the callback gets the result as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
