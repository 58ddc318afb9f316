package com.vallania.sdk.base.common;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * The host's callback for initializeSdk; called on the main thread.
 */
public interface SDKInitCallback {
    void onSuccess();

    void onError(ComponentError error);
}
