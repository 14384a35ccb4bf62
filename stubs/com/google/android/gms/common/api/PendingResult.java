/*
 * Stand-in for Play services' PendingResult: it holds the result of a call to a stand-in and hands
 * it to the callback later on the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R mResult;

    /**
     * The result is fixed here; Play services' PendingResult is abstract.
     */
    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
