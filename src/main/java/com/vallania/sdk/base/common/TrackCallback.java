/*
 * Wraps another ApiResultCallback for one tracking-URL request. When auto-tracking is on, the
 * result is a TrackUrlResult and tracking is enabled, it collects a "track_url_result" metric with
 * status, URL, retry count, error and duration. It then forwards the result to the wrapped
 * callback.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;

import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;

/**
 * Result callback of one tracking url: reports "track_url_result" for auto-tracked urls, then
 * passes the result on.
 */
public final class TrackCallback implements ApiResultCallback {
    public final boolean autoTrack;
    public final ComponentContext context;
    /**
     * Must come from SystemClock.elapsedRealtime(), because duration subtracts it from that clock;
     * for example, a start of 1000 ms and a result at 1350 ms give a duration of 350.
     */
    public final long startTime;
    public final ApiResultCallback callback;

    public TrackCallback(boolean autoTrack, ComponentContext context, long startTime, ApiResultCallback callback) {
        this.autoTrack = autoTrack;
        this.context = context;
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void onResult(Object result) {
        if (autoTrack && result instanceof TrackUrlResult && TrackHelper.isTrackingEnabled()) {
            TrackUrlResult ret = (TrackUrlResult) result;
            TrackManager.getInstance().collectMetric(new TrackEventData(context, "track_url_result")
                    .addParam("tracking_status", ret.success)
                    .addParam("track_url", ret.url)
                    .addParam("retry_count", ret.retryCount)
                    .addParam("error_msg", ret.message)
                    .addParam("duration", SystemClock.elapsedRealtime() - startTime));
        }
        // Forwarding happens whether or not the metric was collected; with a null wrapped callback
        // the result goes nowhere.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
