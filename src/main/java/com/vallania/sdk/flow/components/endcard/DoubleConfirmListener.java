/*
 * Relays the outcome of the CTA double-confirm popup to EndCardCtaPopupController. A confirm tap
 * records a click metric and then runs the supplied action. A dismissal records a metric that
 * carries the time elapsed since the popup appeared. The tap coordinates are ignored.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.flow.components.video.popup.PopupCallback;

public final class DoubleConfirmListener implements PopupCallback {
    public final EndCardCtaPopupController controller;
    public final Runnable onConfirm;

    public DoubleConfirmListener(EndCardCtaPopupController controller, Runnable onConfirm) {
        this.controller = controller;
        this.onConfirm = onConfirm;
    }

    @Override
    public final void onConfirmClick(float rawX, float rawY) {
        controller.trackDoubleConfirm("double_confirm_click", false);
        if (onConfirm != null) {
            onConfirm.run();
        }
    }

    @Override
    public final void onDismiss() {
        controller.trackDoubleConfirm("double_confirm_dismiss", true);
    }
}
