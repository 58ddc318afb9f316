/*
 * Runnable that records one throwable as a "crash" metric: run() puts its full stack trace under
 * "describe" and hands the event, with no flow context, to the shared TrackManager.
 */
package com.vallania.sdk.base.common;

import android.util.Log;

import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * Reports one SDK crash as a "crash" event.
 */
public final class CrashReport implements Runnable {
    public final CrashHandlerConfig config;
    public final Throwable throwable;

    public CrashReport(CrashHandlerConfig config, Throwable throwable) {
        this.config = config;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        TrackManager.getInstance().collectMetric(new TrackEventData(null, "crash")
                .addParam("describe", Log.getStackTraceString(throwable)));
    }
}
