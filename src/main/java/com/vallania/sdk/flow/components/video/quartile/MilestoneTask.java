package com.vallania.sdk.flow.components.video.quartile;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;

/**
 * Delayed dispatch for one queued milestone.
 *
 * <p>The mask is chosen at fire time: the target quartile (the one reached
 * by the progress tick that queued this task) gets the full mask, earlier
 * quartiles get the mask of the coordinator's backfill mode.
 */
public final class MilestoneTask implements Runnable {
    public final QuartileCoordinator coordinator;
    public final int milestone;
    public final int target;
    public final long watchTime;
    public final long duration;
    public final boolean muted;
    public final BaseVideoView playerView;

    public MilestoneTask(QuartileCoordinator coordinator,
                  int milestone,
                  int target,
                  long watchTime,
                  long duration,
                  boolean muted,
                  BaseVideoView playerView) {
        this.coordinator = coordinator;
        this.milestone = milestone;
        this.target = target;
        this.watchTime = watchTime;
        this.duration = duration;
        this.muted = muted;
        this.playerView = playerView;
    }

    @Override
    public void run() {
        coordinator.pending.remove(milestone);

        int mask;
        if (milestone == target) {
            mask = QuartileDispatcher.MASK_ALL;
        } else {
            // Earlier milestone: the mask depends on the backfill mode.
            switch (coordinator.backfillMode) {
                case 1:
                    mask = QuartileDispatcher.MASK_METRIC | QuartileDispatcher.MASK_TRACKING;
                    break;
                case 2:
                    mask = QuartileDispatcher.MASK_METRIC | QuartileDispatcher.MASK_UI;
                    break;
                case 3:
                    mask = QuartileDispatcher.MASK_ALL;
                    break;
                default:
                    mask = 0;
                    break;
            }
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[VideoQuartileCoordinator] [pathB] fire milestone=" + milestone
                        + " target=" + target
                        + " isTarget=" + (milestone == target)
                        + " mask=" + mask + " watch=" + watchTime);

        coordinator.dispatcher.dispatch(milestone, watchTime, duration, muted, playerView, mask);

        if (milestone > coordinator.lastReported) {
            coordinator.lastReported = milestone;
        }
    }
}
