/*
 * Starts one batch report with reason 4 on the manager reached through InitDelayTask and silently
 * drops any exception.
 */
package com.vallania.sdk.track.merge;

// 在 executor 上触发一次批量上报
public final class FlushTask implements Runnable {

    public final InitDelayTask initTask;

    public FlushTask(InitDelayTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void run() {
        try {
            initTask.manager.executeBatchReport(4);
        } catch (Throwable ignored) {
        }
    }
}
