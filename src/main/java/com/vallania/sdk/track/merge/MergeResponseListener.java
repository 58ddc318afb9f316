/*
 * Receives the result of a merged track request and routes the sent batch to the manager's success
 * or failure handling. A response counts as success only when DatabaseUtil.isValid accepts it and
 * its statusCode is from 200 to 299. In that case a SendSuccessTask carrying the immediate flag is
 * queued on the manager's executor. Network errors and other codes call onSendFailure directly on
 * the callback's thread.
 */
package com.vallania.sdk.track.merge;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.api.TrackResponse;

import java.util.ArrayList;

public final class MergeResponseListener implements DravivanRequest.Listener {
    public final MergeReportManager manager;
    public final ArrayList<TrackEvent> events;
    public final boolean immediate;

    public MergeResponseListener(MergeReportManager manager, ArrayList<TrackEvent> events, boolean immediate) {
        this.manager = manager;
        this.events = events;
        this.immediate = immediate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MergeReportManager merge track error :" + error);
        manager.onSendFailure(events);
    }

    @Override
    public void onSuccessResponse(Object response) {
        TrackResponse trackResponse = (TrackResponse) response;
        // For example, 204 succeeds, while 199 or 302 sends the batch to onSendFailure.
        if (DatabaseUtil.isValid(trackResponse) && trackResponse.statusCode >= 200 && trackResponse.statusCode < 300) {
            try {
                manager.executor.execute(new SendSuccessTask(manager, events, immediate));
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager onSendSuccess failed", t);
            }
        } else {
            manager.onSendFailure(events);
        }
    }
}
