package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.host.ResultCallback;

/**
 * Hands the result of a single request, made without host failover, to its final callback.
 */
public final class CallbackAdapter implements AttemptCallback {

    public final ResultCallback callback;

    public CallbackAdapter(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        callback.onSuccess(response);
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onError(throwable);
    }
}
