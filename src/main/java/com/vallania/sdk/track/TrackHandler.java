/*
 * Runs tracking events through two stages on the handler's looper. A message with what 0 carries a
 * TrackEvent to the processor supplied by its eventType, and the processed result is reposted as
 * what 1. That second message hands the event to AbstractTrackApi.shared through an
 * EventDispatchTask on EventReportService.sendExecutor. The constructor creates the default
 * reporter lazily on the shared ReporterTypes.REPORTER_TYPE_DEFAULT and wraps it in a
 * ReporterHolder.
 */
package com.vallania.sdk.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.track.api.AbstractTrackApi;
import com.vallania.sdk.track.api.EventDispatchTask;
import com.vallania.sdk.track.api.EventReportService;
import com.vallania.sdk.track.reporter.DefaultReporter;
import com.vallania.sdk.track.reporter.EventReporter;
import com.vallania.sdk.track.reporter.ReporterHolder;
import com.vallania.sdk.track.reporter.ReporterType;
import com.vallania.sdk.track.reporter.ReporterTypes;

public final class TrackHandler extends Handler {
    public final ReporterHolder reporter;

    public TrackHandler(Looper looper) {
        super(looper);
        ReporterType reporterType = ReporterTypes.REPORTER_TYPE_DEFAULT;
        // Create the default reporter on first use
        if (reporterType.reporter == null) {
            reporterType.reporter = new DefaultReporter();
        }
        DefaultReporter defaultReporter = reporterType.reporter;
        this.reporter = new ReporterHolder(defaultReporter);
    }

    @Override
    public void handleMessage(Message msg) {
        TrackEvent event = null;
        Object object = msg.obj;
        // An object that is not a TrackEvent fails the cast and the exception is caught, so it is
        // dropped just like a null obj.
        if (object != null) {
            try {
                event = (TrackEvent) object;
            } catch (Exception ignored) {
            }
        }
        if (event == null) {
            return;
        }
        // The processor comes from the event type, so an event without a type is dropped before
        // either stage runs.
        EventProcessorProvider eventProcessorProvider = event.eventType;
        if (eventProcessorProvider == null) {
            return;
        }

        // Any what value other than 0 or 1 is ignored.
        switch (msg.what) {
            case 0:
                // Process the event, then pass the result on for reporting
                EventProcessor processor = eventProcessorProvider.getProcessor();
                // If process returns null, the stage-1 message carries null and is dropped at the
                // null check above.
                Message nextMsg = obtainMessage(1, processor.process(event));
                nextMsg.sendToTarget();
                break;
            case 1:
                // Reporting needs both the holder and its eventReporter to pass
                // DatabaseUtil.isValid. Otherwise the event is discarded without logging.
                if (DatabaseUtil.isValid(reporter)) {
                    if (DatabaseUtil.isValid(reporter.eventReporter)) {
                        EventReporter eventReporter = (EventReporter) reporter.eventReporter;
                        EventReportService eventReportService;
                        try {
                            // Whether delegate is set or not, the service used is
                            // AbstractTrackApi.shared.
                            if(eventReporter.delegate == null){
                                 EventReportService shared = AbstractTrackApi.shared;
                                 eventReportService = shared;

                            }
                             else{

                                  eventReportService = AbstractTrackApi.shared;
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP,
                                    "RuntimeUtil:reportEvent:",
                                    e.toString());
                            return;
                        }
                        try {
                            // Sending runs on sendExecutor, off this handler's thread, and any
                            // throwable from submitting is ignored.
                            EventReportService.sendExecutor.execute(new EventDispatchTask(eventReportService, event));
                        } catch (Throwable ignored) {
                        }
                    }
                }
                break;
        }
    }
}
