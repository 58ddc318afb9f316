/*
 * Marks every non-null event of a failed batch with status 3 and the retry type, then writes the
 * whole list back through dao.saveAll. The events are changed in place, so the caller's objects
 * carry the new status too.
 */
package com.vallania.sdk.track.merge;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventType;

import java.util.ArrayList;

public final class SendFailureTask implements Runnable {
    public final MergeReportManager manager;
    public final ArrayList<TrackEvent> events;

    public SendFailureTask(MergeReportManager manager, ArrayList<TrackEvent> events) {
        this.manager = manager;
        this.events = events;
    }

    @Override
    public void run() {
        try {
            for (TrackEvent event : events) {
                if (event == null) {
                    continue;
                }
                event.eventStatus = 3;
                event.eventType = TrackEventType.TRACK_EVENT_TYPE_RETRY;
            }
            // saveAll receives the original list, null entries included.
            manager.dao.saveAll(events);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager onSendFailure run failed", t);
        }
    }
}
