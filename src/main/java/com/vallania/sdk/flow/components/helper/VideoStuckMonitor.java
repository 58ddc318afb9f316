/*
 * Detects a stalled video. After start, each changed playback position passed to notifyProgress
 * pushes back a deadline; if no new position arrives within the timeout, the handler's error is
 * called once. Timing runs on a main-looper Handler with one reusable VideoStuckTickTask, so
 * checks execute on the main thread. stop cancels the pending tick and clears the callback, while
 * start resets all state, including the one-time reported flag.
 */
package com.vallania.sdk.flow.components.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.video.StuckTimeoutHandler;

public final class VideoStuckMonitor {
    public final Handler handler;
    public long timeoutMs;
    public long lastActivityTime;
    public long lastProgress = -1;
    public StuckTimeoutHandler stuckCallback;
    public boolean active;
    public boolean paused;
    public boolean stuckReported;
    /**
     * A single task instance is reused so that removeCallbacks can cancel whichever tick is
     * pending.
     */
    public final VideoStuckTickTask tickTask = new VideoStuckTickTask(this);

    public VideoStuckMonitor() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A non-positive timeout is ignored and leaves any running monitor untouched. stop runs first,
     * so a restart never leaves an old tick queued.
     */
    public void start(int timeoutSec, StuckTimeoutHandler callback) {
        try {
            if (timeoutSec <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoStuckMonitor start ignored, timeoutSec=" + timeoutSec);
                return;
            }
            stop();
            // The value is widened before multiplying, so 5 seconds becomes 5000 ms.
            this.timeoutMs = ((long) timeoutSec) * 1000;
            this.stuckCallback = callback;
            this.lastProgress = -1;
            this.lastActivityTime = SystemClock.elapsedRealtime();
            this.active = true;
            this.paused = false;
            this.stuckReported = false;
            this.handler.postDelayed(this.tickTask, Math.max(50, this.timeoutMs));
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoStuckMonitor start, timeout=" + timeoutSec + "s");
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("VideoStuckMonitor start exception: ", e));
        }
    }

    public void notifyProgress(long currentPositionMs) {
        try {
            // Only a new, non-negative position counts as activity; repeating the same position
            // does not reset the deadline.
            if (this.active && !this.paused && !this.stuckReported && currentPositionMs >= 0 && currentPositionMs != this.lastProgress) {
                this.lastProgress = currentPositionMs;
                this.lastActivityTime = SystemClock.elapsedRealtime();
                this.handler.removeCallbacks(this.tickTask);
                this.handler.postDelayed(this.tickTask, Math.max(50, this.timeoutMs));
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("VideoStuckMonitor notifyProgress exception: ", e));
        }
    }

    public void checkStuck() {
        if (this.active && !this.paused && !this.stuckReported) {
            long now = SystemClock.elapsedRealtime();
            long elapsed = now - this.lastActivityTime;
            if (elapsed >= this.timeoutMs) {
                // Values are copied before stop(), which clears the callback and resets
                // lastProgress. stuckReported stays true after stop, so later ticks and progress
                // are ignored until the next start.
                this.stuckReported = true;
                final StuckTimeoutHandler callback = this.stuckCallback;
                final long progress = this.lastProgress;
                final int timeoutSec = (int) (this.timeoutMs / 1000);
                stop();
                if (callback != null) {
                    try {
                        callback.triggerStuckError(timeoutSec, progress);
                        return;
                    } catch (Throwable t) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                LogMessages.concat("VideoStuckMonitor onStuck callback exception: ", t));
                        return;
                    }
                }
                return;
            }
            // Not yet due, so the next tick waits for the remaining time. Example: timeout 5000
            // with 3200 elapsed gives an 1800 ms tick; the 50 ms floor keeps ticks from running
            // back to back near the deadline.
            long nextDelay = Math.max(50, this.timeoutMs - elapsed);
            this.handler.postDelayed(this.tickTask, nextDelay);
        }
    }

    public void stop() {
        try {
            this.handler.removeCallbacks(this.tickTask);
            this.active = false;
            this.paused = false;
            this.stuckCallback = null;
            this.lastProgress = -1;
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("VideoStuckMonitor stop exception: ", e));
        }
    }
}
