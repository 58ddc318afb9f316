/*
 * Handles ResponseCallback results the same way as MergeResponseListener, except that every
 * onSuccess call counts as success, with no status check. Success queues a SendSuccessTask with
 * the immediate flag on the manager's executor. onError logs the message and passes the batch to
 * onSendFailure.
 */
package com.vallania.sdk.track.merge;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.ResponseCallback;
import com.vallania.sdk.track.TrackEvent;

import java.util.ArrayList;

public final class MergeSendListener implements ResponseCallback {
    public final MergeReportManager manager;
    public final ArrayList<TrackEvent> events;
    public final boolean immediate;

    public MergeSendListener(MergeReportManager manager, ArrayList<TrackEvent> events, boolean immediate) {
        this.manager = manager;
        this.events = events;
        this.immediate = immediate;
    }

    @Override
    public void onSuccess(final Object response) {
        try {
            // If execute is rejected, the error is logged and the batch reaches neither success
            // nor failure handling.
            manager.executor.execute(new SendSuccessTask(manager, events, immediate));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager onSendSuccess failed", t);
        }
    }

    @Override
    public void onError(String message) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("MergeReportManager merge track error :", message));
        manager.onSendFailure(events);
    }
}
