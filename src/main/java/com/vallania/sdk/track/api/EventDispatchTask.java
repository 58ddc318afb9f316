/*
 * Runnable that hands one event to EventReportService.process on whichever thread runs it.
 */
package com.vallania.sdk.track.api;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;

public final class EventDispatchTask implements Runnable{
    public final TrackEvent event;
    public final EventReportService manager;

    public EventDispatchTask(EventReportService manager, TrackEvent event){
        this.manager = manager;
        this.event = event;
    }

    @Override
    public final void run() {
        try {
            manager.process(event);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to process track event", t);
        }
    }
}
