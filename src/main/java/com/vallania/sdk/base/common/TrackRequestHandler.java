/*
 * Listener for one tracking HTTP request attempt, holding that attempt's url, retry position and
 * settings as final fields. A success reports timing when enabled and, while holding
 * TrackHandler.pendingCallbacks, delivers a success TrackUrlResult to waiting callbacks, records
 * the url with an expiry time and clears its lock and in-progress entry. A failure reports timing,
 * then either schedules a new attempt through TrackHandler.sendTrackRequest after a backoff delay
 * or ends tracking through TrackHandler.finishTracking. Exceptions in either path also end in
 * finishTracking.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.RetryPolicy;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.api.TrackResponse;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class TrackRequestHandler implements DravivanRequest.Listener {
    public final boolean reportEnabled;
    public final ComponentContext adContext;
    public final String trackUrl;
    public final int retryCount;
    public final String sessionId;
    public final long startElapsedMs;
    public final String tag;
    public final int expireSeconds;
    public final int maxRetries;
    public final String extra;

    public TrackRequestHandler(boolean reportEnabled, ComponentContext adContext, String trackUrl, int retryCount, String sessionId, long startElapsedMs, String tag, int expireSeconds, int maxRetries, String extra) {
        this.reportEnabled = reportEnabled;
        this.adContext = adContext;
        this.trackUrl = trackUrl;
        this.retryCount = retryCount;
        this.sessionId = sessionId;
        this.startElapsedMs = startElapsedMs;
        this.tag = tag;
        this.expireSeconds = expireSeconds;
        this.maxRetries = maxRetries;
        this.extra = extra;
    }
    @Override public final void onSuccessResponse(Object trackResponse) {
            final TrackResponse response = (TrackResponse) trackResponse;
            try {
                if (reportEnabled) {
                    // Elapsed time uses the monotonic elapsedRealtime clock against
                    // startElapsedMs, so wall-clock changes do not skew it; success passes status
                    // -1 and a null error.
                    TrackHelper.reportTrack(adContext, trackUrl, retryCount, sessionId, true, -1, null, SystemClock.elapsedRealtime() - startElapsedMs);
                }

                final String mtrackUrl = trackUrl;
                final String mtag = tag;
                final int mretryCount = retryCount;
                final TrackUrlResult mApiResult =  new TrackUrlResult(true, mtrackUrl, "", false, mretryCount, mtag);
                // The callback, expiry record, lock removal and in-progress removal run under one
                // lock, so code synchronizing on pendingCallbacks sees them as one step.
                synchronized (TrackHandler.pendingCallbacks) {
                    TrackHandler.callbackPendingTaskFinished(trackUrl, mApiResult);
                    //success call back
                    final long currentTime = System.currentTimeMillis();
                    // Expiry is an absolute wall-clock time; 1000L makes the product long, so
                    // expireSeconds 300 gives now plus 300000 ms, and large values do not overflow
                    // int.
                    final long expireTime = currentTime + (expireSeconds * 1000L);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackHandler, start Resolved Url, success, time = " + new Date(expireTime));
                    TrackHandler.markTrackedUrl(trackUrl, expireTime);
                    TrackHandler.removeLock(trackUrl);
                    TrackHandler.trackingUrls.remove(trackUrl);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [TrackHandler] makeTrackingHttpRequest onSuccessResponse call back Failed: ", e));
                // Any failure in the success path still ends the tracking, with status -1 and a
                // default message when the exception has none.
                TrackHandler.finishTracking(trackUrl, tag, (null != e.getMessage()) ? e.getMessage() : "onSuccessResponse exception", -1, retryCount);
            }
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        final String errorMsg =  null != volleyError && volleyError.getMessage() != null ? volleyError.getMessage() : "unknown error";
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackHandler, start Resolved trackUrl:  "  + trackUrl  + " failed message = " + errorMsg + ", retryCount=" + retryCount);

        try {
            int statusCode = -1;
            // With no error object the status stays -1, which is treated as retryable below.
            if (volleyError != null) statusCode = HttpStatusException.statusCodeOf(volleyError);
            final long now = SystemClock.elapsedRealtime();
            final long responseMs = now - startElapsedMs;
            final String finalErrorMsg = errorMsg;
            final int finalStatusCode = statusCode;

            if (reportEnabled) {
                TrackHelper.reportTrack(adContext, trackUrl, retryCount, sessionId, false, finalStatusCode,finalErrorMsg , responseMs);
            }

            // No status code: always retry; otherwise only on 5xx, 408 and 429
            boolean retryable = statusCode == -1
                    || (statusCode >= 500 && statusCode < 600) || statusCode == 408 || statusCode == 429;
            // retryCount is this attempt's position; with maxRetries 3, a failure at retryCount 3
            // is final even if retryable.
            boolean canRetry = retryCount < maxRetries;

            if (retryable && canRetry) {
                final int nextAttempt = retryCount + 1;
                final long delay;
                // Server-provided headers drive the delay only when there is a real status and a
                // network response; RetryPolicy receives the next attempt number.
                if (statusCode != -1 && volleyError != null && volleyError.networkResponse != null) {
                    delay = RetryPolicy.computeDelayMs(nextAttempt, volleyError.networkResponse.headers);
                } else {
                    // Exponential backoff capped at 10 s, plus up to 20 % random jitter
                    final long baseDelay = Math.min((long) (Math.pow(2.0, retryCount) * 1000.0), 10000L);
                    // Backoff grows with the current retryCount: 0 gives a base of 1000 ms and a
                    // 1000 to 1200 ms delay, 3 gives 8000 ms, and 4 would be 16000 ms but is
                    // capped at 10000, giving up to 12000 ms.
                    delay = baseDelay + (long) (RetryPolicy.random.nextDouble() * (baseDelay * 0.2));
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackHandler, schedule retry url : " + trackUrl + " Next attempt=" + nextAttempt + "/" + maxRetries + ", delayMs=" + delay + " statusCode:" + statusCode);
                final String url = trackUrl;
                final String tagLocal = tag;
                final String extraLocal = extra;
                final int maxRetriesForStartLocal = maxRetries;
                final int expireSecondsLocal = expireSeconds;
                final boolean reportLocal = reportEnabled;
                final ComponentContext contextLocal = adContext;
                // The retry reissues the request via sendTrackRequest, passing nextAttempt with
                // this attempt's url, tag, extra, expiry, retry limit, report flag and context.
                final Runnable retryRunnable = () ->
                        TrackHandler.sendTrackRequest(url, tagLocal, extraLocal,
                                expireSecondsLocal, nextAttempt, maxRetriesForStartLocal, reportLocal, contextLocal);
                try {
                    // Scheduling errors are caught and logged here, so they do not reach the outer
                    // catch.
                    TaskExecutor.getScheduler().schedule(retryRunnable, delay, TimeUnit.MILLISECONDS);
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "schedule(Track-Retry) error", t);
                }
            } else {
                // Non-retryable status codes, such as 404, and exhausted retries both finish
                // tracking with the reported message and status.
                TrackHandler.finishTracking(trackUrl, tag, finalErrorMsg, finalStatusCode, retryCount);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackHandler] makeTrackingHttpRequest onErrorResponse call back Failed: " + e.getMessage());
            // Unexpected failures in the error path finish tracking with status -1 and an empty
            // message if the exception has none.
            TrackHandler.finishTracking(trackUrl, tag, (null != e.getMessage()) ? e.getMessage() : "", -1, retryCount);
        }
    }
}
