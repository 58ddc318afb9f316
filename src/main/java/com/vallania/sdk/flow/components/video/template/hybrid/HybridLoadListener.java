/*
 * Connects page load events to the layer's HybridReadinessGuard, which is looked up through Owner
 * at every callback. onStart stamps the start time and posts the guard's timeout task, and onFail
 * falls back with HTML_EMPTY. A null guard, as after the layer's dispose, makes both callbacks do
 * nothing.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.os.SystemClock;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;

/**
 * H5 模板本地文件加载回调：开始加载时启动加载超时计时，模板为空时兜底。
 */
public final class HybridLoadListener implements LoadCallback {

    /** The layer that loads the page; its guard is read at each callback, null once the layer is released. */
    public interface Owner {
        HybridReadinessGuard readinessGuard();
    }

    public final Owner owner;

    public HybridLoadListener(Owner owner) {
        this.owner = owner;
    }

    @Override // LoadCallback
    public final void onStart() {
        HybridReadinessGuard hybridReadinessGuard = this.owner.readinessGuard();
        if (hybridReadinessGuard != null) {
            // startMs is wall-clock time, while lastEventMs uses elapsedRealtime, which clock
            // changes do not affect.
            hybridReadinessGuard.startMs = System.currentTimeMillis();
            hybridReadinessGuard.lastEventMs = SystemClock.elapsedRealtime();
            HandlerExecutor handlerExecutor = AdTaskExecutor.callbackExecutor;
            Runnable runnable = hybridReadinessGuard.timeoutTask;
            long timeoutMs = hybridReadinessGuard.timeoutMs;
            if (runnable == null) {
                return;
            }
            // Posted on the callback executor's handler, the same handler dispose removes it from.
            // The task runs after timeoutMs unless it is removed first, and a guard without a task
            // arms no timeout.
            handlerExecutor.handler.postDelayed(runnable, timeoutMs);
        }
    }

    @Override // LoadCallback
    public final void onFail() {
        HybridReadinessGuard hybridReadinessGuard = this.owner.readinessGuard();
        if (hybridReadinessGuard != null) {
            hybridReadinessGuard.fallback(HybridError.HTML_EMPTY, null);
        }
    }
}
