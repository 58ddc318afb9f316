package com.vallania.sdk.flow.api;

class TrackingApiProviderClosure2 implements ApiResultCallback {

    public final ApiResultCallback callback;

    public TrackingApiProviderClosure2(ApiResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
