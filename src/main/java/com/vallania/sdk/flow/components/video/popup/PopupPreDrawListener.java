/*
 * Runs once, on the popup layout's first pre-draw pass after registration, when its content has
 * been measured. It then positions and animates the content at the stored touch point, unless the
 * popup is already dismissing or has no content.
 */
package com.vallania.sdk.flow.components.video.popup;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/** Places the install popup at the touch and plays its entrance once its content is laid out. */
public final class PopupPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final CtaInstallPopupOverlay overlay;
    public final FrameLayout layout;
    public final float touchX;
    public final float touchY;

    public PopupPreDrawListener(CtaInstallPopupOverlay overlay, FrameLayout layout, float touchX, float touchY) {
        this.overlay = overlay;
        this.layout = layout;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first makes this listener one-shot.
        layout.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!overlay.dismissing && overlay.contentView != null) {
            overlay.positionAndAnimate(layout, overlay.contentView, touchX, touchY);
        }
        return true;
    }
}
