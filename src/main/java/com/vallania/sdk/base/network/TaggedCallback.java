package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * {@link ResultCallback} adapter that forwards success/error to a
 * {@link ResponseCallback}, labelling log output with a tag. Failures thrown by
 * the listener are logged instead of being propagated to the caller.
 */
public final class TaggedCallback implements ResultCallback {

    public final ResponseCallback listener;
    public final String tag;

    public TaggedCallback(ResponseCallback listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast sits outside the try, so a non-Integer result throws rather than being logged.
        Integer statusCode = (Integer) result;
        try {
            listener.onSuccess(statusCode);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, tag + " onSuccess callback failed", t);
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        try {
            // If describeError itself throws, that is caught and logged the same way as a listener
            // failure.
            listener.onError(OkHttpDirectRequester.describeError(tag, throwable));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + tag + "] onError callback failed: " + t);
        }
    }
}
