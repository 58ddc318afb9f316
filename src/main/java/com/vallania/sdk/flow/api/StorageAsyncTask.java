/*
 * Runnable form of one storage api call: run hands the stored method name, params and data to
 * StorageApiProvider.handleMethod, with a StorageAsyncResultCallback that sends the result back
 * through this task's callbacks.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.lang.ref.WeakReference;

class StorageAsyncTask implements Runnable {
    public final String methodName;
    public final Object params;
    public final ApiParams data;
    /**
     * Weak and strong caller callbacks; StorageAsyncResultCallback uses the strong one only when
     * the weak one is cleared.
     */
    public final WeakReference callbackRef;
    public final ApiResultCallback callback;

    public StorageAsyncTask(StorageApiProvider provider, String methodName, Object params, ApiParams data, ComponentContext context, WeakReference callbackRef, ApiResultCallback callback) {
        this.methodName = methodName;
        this.params = params;
        this.data = data;
        this.callbackRef = callbackRef;
        this.callback = callback;
    }

    @Override
    public final void run() {
        StorageApiProvider.handleMethod(this.methodName, this.params, this.data, new StorageAsyncResultCallback(this));
    }
}
