/*
 * Resets pending statuses through dao.resetPendingStatus and silently drops any exception.
 */
package com.vallania.sdk.track.merge;

public final class ResetEventsTask implements Runnable {
    public final MergeReportManager manager;
    public ResetEventsTask(MergeReportManager manager) {
        this.manager = manager;
    }
    @Override
    public void run() {
        try {
            manager.dao.resetPendingStatus();
        } catch (Throwable ignored) {}
    }
}
