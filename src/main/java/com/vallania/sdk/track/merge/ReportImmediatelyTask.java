/*
 * Sends one event at once as a batch of its own through sendBatch, without going through the
 * stored queue. This task does not save the event first, and any exception is logged.
 */
package com.vallania.sdk.track.merge;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class ReportImmediatelyTask implements Runnable {
    public final MergeReportManager manager;
    public final TrackEvent event;

    public ReportImmediatelyTask(MergeReportManager manager, TrackEvent event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            ArrayList<TrackEvent> singleBatch = new ArrayList<TrackEvent>(1);
            singleBatch.add(event);
            manager.sendBatch(-1, singleBatch, false);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager reportImmediately run failed", t);
        }
    }
}
