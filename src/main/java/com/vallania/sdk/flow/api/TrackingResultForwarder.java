/*
 * Passes each result on to the wrapped callback unchanged; with a null callback, results are
 * dropped.
 */
package com.vallania.sdk.flow.api;

class TrackingResultForwarder implements ApiResultCallback {

    public final ApiResultCallback callback;

    public TrackingResultForwarder(ApiResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
