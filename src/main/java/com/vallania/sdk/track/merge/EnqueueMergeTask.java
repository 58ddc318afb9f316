/*
 * Stores one tracking event, then starts a batch report with reason 1 as soon as the pending count
 * reaches the configured merge maximum. Exceptions are logged, so a failed save or count skips the
 * threshold check.
 */
package com.vallania.sdk.track.merge;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class EnqueueMergeTask implements Runnable {
    public final MergeReportManager manager;
    public final TrackEvent event;

    public EnqueueMergeTask(MergeReportManager manager, TrackEvent event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            // 单条事件包装成单元素列表写库。
            ArrayList<TrackEvent> single = new ArrayList<TrackEvent>(1);
            single.add(event);
            manager.dao.saveAll(single);
            // 检查是否达到 MergeMax，达到则立即触发合并上报。
            int dbCount = manager.dao.countPending();
            int mergeMax = MergeReportConfig.getMergeMax();
            // The threshold is getMergeMax, falling back to 100 when it is not positive. With a
            // maximum of 50, the 50th pending event triggers the report.
            if (dbCount >= (mergeMax > 0 ? mergeMax : 100)) {
                manager.executeBatchReport(1);
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager enqueueMerge run failed", t);
        }
    }
}
