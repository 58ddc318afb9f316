/*
 * Runnable that forwards an event id, payload and retry flag to the recovery manager's database
 * check. Any exception is logged with its stack trace instead of escaping to the thread that runs
 * the task.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class CheckDatabaseTask implements Runnable {
    public final AdQueueRecoveryManager recoveryManager;
    public final String eventId;
    public final String payload;
    public final boolean retry;

    public CheckDatabaseTask(AdQueueRecoveryManager recoveryManager, String eventId, String payload, boolean retry) {
        this.recoveryManager = recoveryManager;
        this.eventId = eventId;
        this.payload = payload;
        this.retry = retry;
    }

    @Override
    public void run() {
        try {
            // The arguments go in the order eventId, retry, payload, which differs from the
            // constructor order.
            this.recoveryManager.logDatabaseCheck(eventId, retry, payload);
        } catch (Exception e) {
            final VallaniaLog.AdLogEvent customThrowable = VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE;
            final String errorMessage = "AdQueueRecoveryManager >> Database recovery failed";
            VallaniaLog.log(customThrowable, errorMessage, e);
        }
    }
}
