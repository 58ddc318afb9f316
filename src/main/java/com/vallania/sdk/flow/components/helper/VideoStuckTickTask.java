/*
 * Runnable that the monitor posts to its Handler. Each run calls checkStuck and logs any
 * exception, so it does not reach the main looper.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class VideoStuckTickTask implements Runnable {
    public final VideoStuckMonitor monitor;

    public VideoStuckTickTask(VideoStuckMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        try {
            this.monitor.checkStuck();
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("VideoStuckMonitor onTick exception: ", e));
        }
    }
}
