/*
 * Resolves the ad session to show for a unit and preloads its templates, then hands the outcome to
 * the controller on the callback executor. If preloading fails, the ad is dropped but the cached
 * flag is kept. If anything throws, the result is an empty, uncached session. The cost is logged
 * in every case, and the show id is written into the session's flow context. If the executor
 * rejects the task, onRejected sets the shared flag instead.
 */
package com.vallania.sdk.base.common;

import android.os.SystemClock;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.executor.RejectableRunnable;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShowPreloadTask implements RejectableRunnable {
    public final String showId;
    public final String adUnitId;
    /**
     * Shared flag object: onRejected sets it to true, so any holder of the same AtomicBoolean can
     * tell that this task never ran.
     */
    public final AtomicBoolean rejected;
    public final AdSession ad;
    public final String requestId;
    public final AdController controller;

    public ShowPreloadTask(
            AdController controller,
            AtomicBoolean rejected,
            AdSession ad,
            String adUnitId,
            String showId,
            String requestId
    ) {
        this.controller = controller;
        this.rejected = rejected;
        this.ad = ad;
        this.adUnitId = adUnitId;
        this.showId = showId;
        this.requestId = requestId;
    }

    @Override
    public void onRejected() {
        rejected.set(true);
        final VallaniaLog.AdLogEvent logEvent = VallaniaLog.AdLogEvent.CUSTOM;
        VallaniaLog.log(logEvent, "    >> [AdController] submitShowPreload rejected by IO executor");
    }

    @Override
    public void run() {
        final AdController controller = this.controller;
        final AdSession ad = this.ad;
        final String adUnitId = this.adUnitId;

        // Uses elapsed realtime, which is monotonic, so wall-clock changes do not skew the
        // measured cost.
        long preloadStartTime = SystemClock.elapsedRealtime();
        ShowSession preloadResult = null;
        try {
            final ShowSession session = controller.resolveShowSession(ad, adUnitId);
            // A session without an ad is passed through unchanged, and no preload is attempted.
            if (session.ad != null) {
                final boolean preloaded = controller.preloadTemplates(session.ad);
                if (!preloaded) {
                    // For example, a cached session whose templates fail becomes (null, true).
                    preloadResult = new ShowSession(null, session.cached);
                } else {
                    preloadResult = session;
                }
            } else {
                preloadResult = session;
            }
        } catch (Throwable throwable) {
            final VallaniaLog.AdLogEvent logEvent = VallaniaLog.AdLogEvent.CUSTOM;
            final StringBuilder sb = new StringBuilder("    >> [AdController] show preload Failed: ");
            sb.append(throwable);
            final String message = sb.toString();
            VallaniaLog.log(logEvent, message);
            // Catches Throwable, errors included, so preloadResult is never null after this block;
            // a null session from resolveShowSession also ends here as (null, false).
            preloadResult = new ShowSession(null, false);
        } finally {
            // Runs in finally so the cost is logged for both success and failure, measured before
            // the callback is dispatched.
            final long preloadCostTime = SystemClock.elapsedRealtime() - preloadStartTime;
            final ShowSession session = preloadResult;
            AdController.logShowPreload(session, preloadCostTime);
        }

        final ShowSession preloadResult2 = preloadResult;
        final AdSession adSession = preloadResult2.ad;
        // The show id is recorded only when the ad, its flow and the flow's context all exist;
        // otherwise it is skipped silently.
        if (adSession != null) {
            final ComponentState dispatcher = adSession.flow;
            if (dispatcher != null) {
                final ComponentContext context = dispatcher.context;
                if (context != null) {
                    context.put("show_id", showId);
                }
            }
        }
        final HandlerExecutor executor = AdTaskExecutor.callbackExecutor;
        final String requestId = this.requestId;
        final String unitId = this.adUnitId;
        // Delivered even when the ad is null, so the controller always receives an outcome for
        // this request and unit.
        executor.execute(() -> controller.onShowPreloadFinished(preloadResult2, requestId, unitId));
    }
}
