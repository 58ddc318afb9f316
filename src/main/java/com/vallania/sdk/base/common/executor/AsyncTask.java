package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.ResultCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Runs its supplier on a background thread and hands the result (null when the supplier threw)
 * to callback on the main thread.
 */
public final class AsyncTask {
    public final TaskSupplier supplier;
    public ResultCallback callback;

    public AsyncTask(TaskSupplier supplier) {
        this.supplier = supplier;
    }

    /** False when no background thread took the task. */
    public boolean start() {
        return TaskExecutor.execute(() -> {
            Object result = null;
            try {
                result = supplier.get();
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "AsyncTask failed: " + e);
            }
            Object value = result;
            AdTaskExecutor.callbackExecutor.execute(() -> {
                if (callback != null) {
                    callback.onResult(value);
                }
            });
        });
    }
}
