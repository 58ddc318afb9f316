/*
 * Bridges a ResponseCallback that reports a bare status code or an error string to a
 * TrackRequestHandler, logging each outcome.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.TrackRequestHandler;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.track.api.TrackResponse;

public final class TrackingResponseAdapter implements ResponseCallback {

    public final TrackRequestHandler callback;

    public TrackingResponseAdapter(TrackRequestHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a non-null Integer status code; anything else throws before the
        // handler is called.
        Integer statusCode = (Integer) result;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> track onSuccessResponse");
        TrackResponse trackResponse = new TrackResponse(statusCode.intValue());
        callback.onSuccessResponse(trackResponse);
    }

    @Override
    public final void onError(String errorMsg) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> track onErrorResponse error = ", errorMsg));
        // The error text is wrapped in a VolleyError, the same error type TrackingListener
        // forwards.
        callback.onErrorResponse(new VolleyError(errorMsg));
    }
}
