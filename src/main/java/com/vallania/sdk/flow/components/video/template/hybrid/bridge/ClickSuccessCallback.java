package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

/**
 * Callback for click-success notifications.
 */
public interface ClickSuccessCallback {
    /** Called when a click has been handled successfully. */
    void onClickSuccess();
}
