/*
 * Delivers a storage method's result to the task's caller, preferring the weakly held callback and
 * using the strongly held one only when the weak reference has been cleared.
 */
package com.vallania.sdk.flow.api;

class StorageAsyncResultCallback implements ApiResultCallback {
    public final StorageAsyncTask parent;

    public StorageAsyncResultCallback(StorageAsyncTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(Object result) {
        // A live weak callback takes precedence, even when the strong callback is also set.
        if (parent.callbackRef.get() != null) {
            ApiResultCallback callback = (ApiResultCallback) parent.callbackRef.get();
            if (callback != null) {
                callback.onResult(result);
            }
        } else if (parent.callback != null) {
            // Weak reference already cleared: fall back to the directly held callback
            parent.callback.onResult(result);
        }

    }
}
