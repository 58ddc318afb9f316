package com.vallania.sdk.flow.components.video.quartile;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Orders quartile (25 / 50 / 75) dispatches for a playing video.
 *
 * <p>Without backfill the reached quartile is dispatched at once. In the
 * backfill modes every quartile skipped by a progress jump is still fired,
 * in order, on the main thread, spaced {@code delayMs} apart; only the
 * reached (target) quartile gets the full mask.
 */
public final class QuartileCoordinator {

    public static final int[] QUARTILES = {25, 50, 75};

    /** No backfill: dispatch target quartile only with full mask. */
    public static final int BACKFILL_MODE_NONE = 0;
    /** Backfilled quartiles get metric and tracking; target gets full. */
    public static final int BACKFILL_MODE_NETWORK = 1;
    /** Backfilled quartiles get metric and UI; target gets full. */
    public static final int BACKFILL_MODE_METRIC = 2;
    /** Backfilled quartiles also run full UI / metric / tracking flow. */
    public static final int BACKFILL_MODE_ALL = 3;

    public final QuartileDispatcher dispatcher;
    public final int backfillMode;
    public final long delayMs;

    public int lastReported = 0;
    public final LinkedHashSet<Integer> pending = new LinkedHashSet<>();
    public long scheduledTime = 0L;
    public final Handler handler;

    /**
     * @param dispatcher   quartile dispatcher, non-null
     * @param backfillMode one of BACKFILL_MODE_* constants; other values mean no backfill
     * @param delayMs      delay between consecutive backfill items; values &lt;=0 fall back to 300
     */
    public QuartileCoordinator(QuartileDispatcher dispatcher,
                               int backfillMode,
                               long delayMs) {
        this.dispatcher = dispatcher;
        this.backfillMode = backfillMode < BACKFILL_MODE_NETWORK
                || backfillMode > BACKFILL_MODE_ALL
                ? BACKFILL_MODE_NONE
                : backfillMode;
        this.delayMs = delayMs > 0 ? delayMs : 300L;
        this.handler = new Handler(Looper.getMainLooper());
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[VideoQuartileCoordinator] init backfillMode=" + this.backfillMode
                        + " delayMs=" + this.delayMs);
    }

    /**
     * Called each progress tick. Without backfill, dispatches the reached
     * quartile at once with the full mask. Otherwise queues every quartile
     * between lastReported and the reached one that is not pending yet,
     * after the already queued ones.
     *
     * <p>Multiple MilestoneTasks posted in a single call are separated by
     * delayMs.
     */
    public void onProgress(int progress,
                           long watchTime,
                           long duration,
                           boolean muted,
                           BaseVideoView playerView) {
        int target = (progress / QuartileDispatcher.QUARTILE_STEP) * QuartileDispatcher.QUARTILE_STEP;
        if (target <= 0 || target >= 100) return;
        if (target <= lastReported) return;

        if (backfillMode == BACKFILL_MODE_NONE) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "[VideoQuartileCoordinator] [pathA] dispatch quartile=" + target
                            + " watch=" + watchTime);
            dispatcher.dispatch(target, watchTime, duration, muted, playerView,
                    QuartileDispatcher.MASK_ALL);
            lastReported = target;
            return;
        }

        // Collect new quartiles to backfill: > lastReported, <= target, not
        // already in pending.
        List<Integer> newOnes = new ArrayList<>(QUARTILES.length);
        for (int p : QUARTILES) {
            if (p > lastReported && p <= target && !pending.contains(p)) {
                newOnes.add(p);
            }
        }
        if (newOnes.isEmpty()) return;

        boolean hasPending = !pending.isEmpty();
        long firstAvailable = SystemClock.uptimeMillis();
        long base = hasPending ? (scheduledTime + delayMs) : firstAvailable;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[VideoQuartileCoordinator] [pathB] enqueue target=" + target
                        + " new=" + newOnes
                        + " mode=" + (hasPending ? "append" : "fresh")
                        + " delayMs=" + delayMs + " lastReported=" + lastReported);

        for (int i = 0; i < newOnes.size(); i++) {
            int milestone = newOnes.get(i);
            long fireAt = base + i * delayMs;
            pending.add(milestone);
            scheduledTime = fireAt;
            long delay = fireAt - SystemClock.uptimeMillis();
            if (delay < 0) delay = 0;
            handler.postDelayed(
                    new MilestoneTask(this, milestone, target, watchTime, duration,
                            muted, playerView),
                    delay);
        }
    }
}
