/*
 * Forwards results to a weakly held callback; the wrapper itself does not keep the callback alive,
 * and once it is collected, results are dropped.
 */
package com.vallania.sdk.flow.api;

import java.lang.ref.WeakReference;

class WeakApiResultCallback implements ApiResultCallback{
    public final WeakReference callbackRef;

    public WeakApiResultCallback(StorageApiProvider provider, WeakReference callbackRef) {
        this.callbackRef = callbackRef;
    }

    @Override
    public final void onResult(Object result) {
        ApiResultCallback _callback = (ApiResultCallback)callbackRef.get();
        if (_callback != null) {
            _callback.onResult(result);
        }

    }
}
