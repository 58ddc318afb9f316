/*
 * Hands a FlushTask to the manager's executor, so the batch report runs on that executor and not
 * on the thread running this task. A rejected submission is logged.
 */
package com.vallania.sdk.track.merge;

import com.vallania.sdk.base.common.logging.VallaniaLog;

// 初始化延迟任务，把上报切到 executor 执行
public final class InitDelayTask implements Runnable {

    public final MergeReportManager manager;

    public InitDelayTask(MergeReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            manager.executor.execute(new FlushTask(this));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager initDelayRunnable failed", t);
        }
    }
}
