/*
 * Wraps a callback, logs the time elapsed since startTimeMillis, then forwards the same result
 * unchanged; with a null inner callback it only logs.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.logging.VallaniaLog;

class ClickTimingCallback implements ApiResultCallback {

    public final ApiResultCallback callback;
    public final long startTimeMillis;

    public ClickTimingCallback(final long startTime, final ApiResultCallback apiResultCallback) {
        this.startTimeMillis = startTime;
        this.callback = apiResultCallback;
    }

    @Override
    public final void onResult(Object object) {
        // Wall-clock difference: started at 1000 and finished at 1250 logs cost = 250.
        long costTimeMillis = System.currentTimeMillis() - this.startTimeMillis;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handle click finished, cost = " + costTimeMillis);
        if (this.callback != null) {
            this.callback.onResult(object);
        }
    }
}
