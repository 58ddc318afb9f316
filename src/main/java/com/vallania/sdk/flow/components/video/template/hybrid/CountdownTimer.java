/*
 * Runs a one-shot countdown on the main-thread Handler, reporting the remaining milliseconds
 * through onTick and calling onTimeout once at the deadline. start fixes a deadline on the
 * SystemClock.elapsedRealtime clock and posts the first tick, and tick reposts itself until the
 * deadline. resume restarts ticking once the last pause reason is removed. Once finished is set,
 * start, tick, resume and trigger all return early.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.EnumSet;

/**
 * 倒计时器类，负责管理视频模板的倒计时功能。
 */
public final class CountdownTimer {
    public final HybridTimer listener;                // 计时器监听器
    public final Handler handler = new Handler(Looper.getMainLooper());  // 主线程Handler
    /**
     * Ticking stops while this set is non-empty and restarts only when resume removes the last
     * reason.
     */
    public final EnumSet<HybridSceneType> pauseReasons = EnumSet.noneOf(HybridSceneType.class);  // 暂停原因集合

    public boolean running;           // 是否正在运行
    public boolean finished;          // 是否已结束
    public long deadlineMillis;       // 截止时间（毫秒）
    /**
     * Elapsed-realtime moment the pause began, or 0 when no pause is tracked; resume adds the time
     * since then to the deadline.
     */
    public long pausedAt;             // 暂停时间（毫秒）

    /** 计时器滴答任务 */
    public final Runnable tickRunnable = this::tick;

    /** 构造函数 */
    public CountdownTimer(HybridTimer listener) {
        this.listener = listener;
    }

    /** 计时器滴答 */
    public void tick() {
        if (!running || finished) return;                // 未运行或已结束直接返回
        if (!pauseReasons.isEmpty()) return;              // 任一原因暂停 -> 停止滴答

        // Clamped at zero so a late tick reports 0 rather than a negative value.
        final long remaining = Math.max(0L, deadlineMillis - SystemClock.elapsedRealtime());

        // Listener exceptions are swallowed so a failing callback cannot stop the countdown; state
        // is rechecked afterwards because onTick may cancel or pause the timer.
        try {
            if (listener != null) {
                listener.onTick(remaining);               // 回调滴答
            }
        } catch (Exception ignored) {
        }

        // 如果滴答回调停止或暂停计时器，不再调度
        if (!running || finished || !pauseReasons.isEmpty()) return;

        if (remaining <= 0L) {
            finished = true;
            handler.removeCallbacks(tickRunnable);        // 移除待处理的滴答
            if (listener != null) {
                try {
                    listener.onTimeout();                 // 回调超时
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // 对齐到下一秒边界（这样UI保持同步）
        long delay = 1000L;
        if (remaining > 0) {
            // Waits until remaining reaches a whole second: 4300 ms left gives a 300 ms delay, and
            // the next tick sees 4000 ms and waits 1000 ms.
            long mod = remaining % 1000L;
            delay = mod == 0L ? 1000L : mod;
        } else {
            delay = 0L;   // 已经<=0（保护性）
        }

        handler.removeCallbacks(tickRunnable);           // 移除之前的滴答
        handler.postDelayed(tickRunnable, Math.max(0L, delay));
    }

    /** 启动倒计时 */
    public void start(long delayInMillis, HybridSceneType reason) {
        // A second start is ignored, so the first delay and reason stay in effect.
        if (running || finished) return;                  // 已经运行或已结束 -> 不重启

        running = true;
        pauseReasons.clear();                             // 清除暂停原因
        if (reason != null) pauseReasons.add(reason);     // 启动时的初始原因

        // 零倒计时 -> 立即超时
        if (delayInMillis <= 0L) {
            // finished is set before onTimeout, so a start or trigger from inside the callback
            // does nothing.
            finished = true;
            pauseReasons.clear();
            pausedAt = 0L;
            deadlineMillis = 0L;

            if (listener != null) {
                try {
                    listener.onTimeout();          // 回调
                } catch (Exception ignored) {
                }
            }
            return;
        }

        final long nowRtc = SystemClock.elapsedRealtime();
        deadlineMillis = nowRtc + delayInMillis;

        if (!pauseReasons.isEmpty()) {           // 如果初始立即暂停
            // No tick is posted here; ticking begins only when resume removes this reason, and the
            // deadline is pushed back by the paused time.
            pausedAt = nowRtc;                    // 记录暂停时间，恢复时补偿截止时间
            return;                               // IMPORTANT: DO NOT post tick
        }

        pausedAt = 0L;

        // 第一次滴答在一秒后触发
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, Math.max(0L, 1000L));
    }

    /** 从指定原因恢复计时器 */
    public void resume(HybridSceneType reason) {
        if (!running || finished) return;                 // 计时器未运行或已结束

        // remove returns false for a reason not in the set, so that call does nothing; with two
        // reasons, only the second resume restarts ticking.
        if (pauseReasons.remove(reason) && pauseReasons.isEmpty()) { // 恢复后，所有原因已恢复

            final long nowRtc = SystemClock.elapsedRealtime();

            // 按暂停时间延长截止时间并调度滴答
            if (pausedAt > 0L && deadlineMillis > 0L) {
                // Example: paused at 10000 and resumed at 13000, a deadline of 15000 moves to
                // 18000, keeping the remaining time unchanged.
                final long pausedDuration = nowRtc - pausedAt; // 计算暂停持续时间
                deadlineMillis += pausedDuration; // 将截止时间延长暂停持续时间
            }
            pausedAt = 0L;

            // 立即滴答
            handler.removeCallbacks(tickRunnable);
            // Posted at once so the listener gets the current remaining time without waiting a
            // second.
            handler.post(tickRunnable);
        }
    }

    /** 停止计时器：不再滴答，也不会再启动或超时 */
    public void cancel() {
        running = false;
        finished = true;
        pauseReasons.clear();
        pausedAt = 0L;
        deadlineMillis = 0L;
        handler.removeCallbacks(tickRunnable);
    }

    /** 立即结束倒计时并回调超时 */
    public void trigger() {
        // Unlike cancel, running stays true here and onTimeout is called synchronously.
        if (!running || finished) return;
        finished = true;
        pauseReasons.clear();
        handler.removeCallbacks(tickRunnable);
        if (listener != null) {
            try {
                listener.onTimeout();
            } catch (Exception ignored) {
            }
        }
    }
}
