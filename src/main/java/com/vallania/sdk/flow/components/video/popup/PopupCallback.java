package com.vallania.sdk.flow.components.video.popup;

/**
 * Told how a call-to-action install popup ended: its button was clicked, or it was dismissed.
 */
public interface PopupCallback {
    void onConfirmClick(float rawX, float rawY);

    void onDismiss();
}
