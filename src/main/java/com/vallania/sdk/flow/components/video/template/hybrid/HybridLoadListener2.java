/*
 * Handles the start and failure notifications from loading the local template file, and drives the
 * owner's readiness guard. On start it records wall-clock and elapsed-realtime start stamps and
 * schedules the guard's timeout task on the main handler. On failure it falls back with
 * HTML_EMPTY.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.os.SystemClock;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;

/**
 * H5 模板本地文件加载回调。
 */
public final class HybridLoadListener2 implements LoadCallback {

    public final HybridTemplateComponent owner;

    public HybridLoadListener2(HybridTemplateComponent owner) {
        this.owner = owner;
    }

    /**
     * 模板开始加载：记录起始时间，并启动加载超时计时。
     */
    @Override
    public void onStart() {
        HybridReadinessGuard guard = owner.timeoutTimer;
        // The guard is null before the owner's bindData runs and after its release(), so both
        // callbacks do nothing at those times.
        if (guard != null) {
            guard.startMs = System.currentTimeMillis();
            guard.startElapsedMs = SystemClock.elapsedRealtime();
            HandlerExecutor executor = AdTaskExecutor.mainExecutor;
            Runnable timeoutRunnable = guard.timeoutRunnable;
            // If there is no timeout task, the start stamps are still recorded but no timeout is
            // scheduled.
            if (timeoutRunnable != null) {
                executor.handler.postDelayed(timeoutRunnable, guard.timeoutMs);
            }
        }
    }

    /**
     * 本地模板文件为空。
     */
    @Override
    public void onFail() {
        HybridReadinessGuard guard = owner.timeoutTimer;
        if (guard != null) {
            guard.fallback(HybridError.HTML_EMPTY, null);
        }
    }
}
