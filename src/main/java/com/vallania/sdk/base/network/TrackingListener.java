/*
 * Adapts request callbacks for tracking calls to a TrackRequestHandler, logging each outcome
 * before forwarding it unchanged.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.TrackRequestHandler;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.track.api.TrackResponse;

public final class TrackingListener implements DravivanRequest.Listener {
    public final TrackRequestHandler callback;

    public TrackingListener(TrackRequestHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A null error is logged with an empty message but is still passed to the handler as null.
        String errorMsg = error != null ? error.getMessage() : "";
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> track onErrorResponse error = ", errorMsg));
        callback.onErrorResponse(error);
    }

    @Override
    public final void onSuccessResponse(Object response) {
        // The result must be a TrackResponse, as TrackingRequest produces; any other type throws
        // ClassCastException here.
        TrackResponse trackResponse = (TrackResponse) response;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> track onSuccessResponse");
        callback.onSuccessResponse(trackResponse);
    }
}
