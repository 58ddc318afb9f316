package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * {@link ResultCallback} adapter that forwards success/error to a
 * {@link TrackingResponseAdapter}. Failures thrown by the adapter are logged
 * instead of being propagated to the caller.
 */
public final class TrackingRequestCallback implements ResultCallback {

    public final TrackingResponseAdapter callback;

    public TrackingRequestCallback(TrackingResponseAdapter callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The success result must be an Integer status code; any other type throws
        // ClassCastException here, outside the try.
        Integer statusCode = (Integer) result;
        try {
            callback.onSuccess(statusCode);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TrackingRequest onSuccess callback failed", t);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        try {
            callback.onError(OkHttpDirectRequester.describeError("TrackingRequest", throwable));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concatMessage("    >> [TrackingRequest] onError callback failed: ", t));
        }
    }
}
