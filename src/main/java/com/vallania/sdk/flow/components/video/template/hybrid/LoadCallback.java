package com.vallania.sdk.flow.components.video.template.hybrid;

/** Notified when a hybrid page load starts or fails */
public interface LoadCallback {
    void onStart();
    void onFail();
}
