/*
 * Volley listener for one batch sent by EventReportService. A 2xx response deletes the batch from
 * the track database, while an error or any other status marks it for retry and saves it.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class EventResponseListener implements DravivanRequest.Listener {

    public final EventReportService service;
    public final ArrayList<TrackEvent> pendingEvents;

    public EventResponseListener(EventReportService service, ArrayList<TrackEvent> pendingEvents) {
        this.service = service;
        this.pendingEvents = pendingEvents;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track error :" + error);
        try {
            // Write failures are only logged, so the batch is then neither saved nor deleted by
            // this listener.
            service.markForRetry(pendingEvents);
            service.database.saveEvents(pendingEvents);
        } catch (Exception t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("insertTrackEventSync error :", t));
        }
    }

    @Override
    public final void onSuccessResponse(Object response) {
        TrackResponse trackResponse = (TrackResponse) response;
        // A null response is only logged: the batch is neither deleted nor saved.
        if (trackResponse == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track response is null");
            return;
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "track response :", trackResponse);

        try {
            int statusCode = trackResponse.statusCode;
            // Example: 200 or 204 deletes the batch; 304 or 500 saves it for retry.
            if ((statusCode >= 200) && (statusCode < 300)) {
                if (!pendingEvents.isEmpty()) {
                    service.database.deleteEvents(pendingEvents);
                }
            } else {
                // Same retry path as onErrorResponse.
                service.markForRetry(pendingEvents);
                service.database.saveEvents(pendingEvents);
            }
        } catch (Exception t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("dealEventSendSuccess error :", t));
        }
    }
}
