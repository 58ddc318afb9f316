/*
 * After a batch is sent, deletes its events through dao.deleteByIds and then decides whether to
 * start another report. With immediate set, it reports with reason 3 if the pending count is at
 * least the merge maximum. Otherwise it reports with reason 2 if events are pending and the merge
 * interval has passed since manager.lastReportTime.
 */
package com.vallania.sdk.track.merge;

import android.os.SystemClock;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class SendSuccessTask implements Runnable {
    public final MergeReportManager manager;
    public final ArrayList<TrackEvent> events;
    public final boolean immediate;

    public SendSuccessTask(MergeReportManager manager, ArrayList<TrackEvent> events, boolean immediate) {
        this.manager = manager;
        this.events = events;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        try {
            manager.dao.deleteByIds(events);
            if (immediate) {
                // 库中数量达到 MergeMax 时继续触发上报。
                int dbCount = manager.dao.countPending();
                int mergeMax = MergeReportConfig.getMergeMax();
                if (dbCount >= (mergeMax > 0 ? mergeMax : 100)) {
                    manager.executeBatchReport(3);
                }
            } else {
                // 库中有事件且距离上次上报超过 mergeIntervalSec 时触发上报。
                long now = SystemClock.elapsedRealtime();
                int dbCount = manager.dao.countPending();
                long lastTime = manager.lastReportTime;
                int mergeInterval;
                try {
                    mergeInterval = AppSettingHolder.instance.response.mergeIntervalSec;
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig getMergeIntervalSec failed", t);
                    mergeInterval = 30;
                }
                // The interval falls back to 30 seconds when it is not positive or cannot be read.
                // With 10 seconds, lastReportTime 5000 and now 16000, the gap of 11000 ms reaches
                // 10000, so a report starts if any event is pending.
                if (dbCount > 0 &&
                        now - lastTime >= (mergeInterval > 0 ? mergeInterval : 30) * 1000L) {
                    manager.executeBatchReport(2);
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager onSendSuccess run failed", t);
        }
    }
}
