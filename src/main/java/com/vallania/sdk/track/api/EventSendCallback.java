/*
 * Callback for the direct OkHttp send of one batch: success deletes the batch from the track
 * database, error marks it for retry and saves it.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.ResponseCallback;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class EventSendCallback implements ResponseCallback {

    public final EventReportService service;
    public final ArrayList<TrackEvent> pendingEvents;

    public EventSendCallback(EventReportService service, ArrayList<TrackEvent> pendingEvents) {
        this.service = service;
        this.pendingEvents = pendingEvents;
    }

    @Override
    public final void onSuccess(Object data) {
        Integer statusCode = (Integer) data;
        // Any success call deletes the batch; the status value does not change the outcome.
        if (!pendingEvents.isEmpty()) {
            service.database.deleteEvents(pendingEvents);
        }
    }

    @Override
    public final void onError(String message) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, MessageFormatter.concat("track error :", message));
        // Unlike the Volley listener, database failures here are not caught and propagate to the
        // caller.
        service.markForRetry(pendingEvents);
        service.database.saveEvents(pendingEvents);
    }
}
