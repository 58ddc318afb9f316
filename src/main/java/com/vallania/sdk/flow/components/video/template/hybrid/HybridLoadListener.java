package com.vallania.sdk.flow.components.video.template.hybrid;

import android.os.SystemClock;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;

public final class HybridLoadListener implements LoadCallback {
    public final EndcardHybridLayer owner;

    public HybridLoadListener(EndcardHybridLayer endcardHybridLayer) {
        this.owner = endcardHybridLayer;
    }

    @Override // LoadCallback
    public final void onStart() {
        HybridReadinessGuard hybridReadinessGuard = this.owner.timeoutTimer;
        if (hybridReadinessGuard != null) {
            hybridReadinessGuard.startMs = System.currentTimeMillis();
            hybridReadinessGuard.lastEventMs = SystemClock.elapsedRealtime();
            HandlerExecutor handlerExecutor = AdTaskExecutor.handlerExecutor;
            Runnable runnable = hybridReadinessGuard.timeoutTask;
            long timeoutMs = hybridReadinessGuard.timeoutMs;
            if (runnable == null) {
                return;
            }
            handlerExecutor.handler.postDelayed(runnable, timeoutMs);
        }
    }

    @Override // LoadCallback
    public final void onFail() {
        HybridReadinessGuard hybridReadinessGuard = this.owner.timeoutTimer;
        if (hybridReadinessGuard != null) {
            hybridReadinessGuard.fallback(HybridError.HTML_EMPTY, null);
        }
    }
}
