package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Makes sure the fallback listener hears at most once, per guard, that a hybrid page failed.
 * timeoutTask runs onTimeout, which falls back with LOAD_TIMEOUT unless loaded is set. fallback
 * then removes that task from the callback executor's handler before calling the listener.
 */
public final class HybridReadinessGuard {

    public final HybridFallbackListener listener;
    public final long timeoutMs;

    public boolean loaded = false;
    public boolean fallbackSent = false;
    public long startMs = 0L;
    public long lastEventMs = 0L;

    /**
     * removeCallbacks matches Runnables by identity, so this one stored instance must be used both
     * to schedule and to cancel the timeout.
     */
    public final Runnable timeoutTask = this::onTimeout;

    public HybridReadinessGuard(HybridFallbackListener listener, long timeoutMs) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    public final void onTimeout() {
        if (!loaded) {
            fallback(HybridError.LOAD_TIMEOUT, null);
        }
    }

    public final void fallback(HybridError error, String reason) {
        // Later calls, such as a timeout after an error fallback, stop here.
        if (fallbackSent) return;
        fallbackSent = true;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[HybridReadinessGuard] fallback, reason=" + error + (reason != null ? ", detail=" + reason : ""));
        HandlerExecutor executor = AdTaskExecutor.callbackExecutor;
        if (timeoutTask != null) {
            executor.handler.removeCallbacks(timeoutTask);
        }
        listener.onFallback(error, reason);
    }
}
