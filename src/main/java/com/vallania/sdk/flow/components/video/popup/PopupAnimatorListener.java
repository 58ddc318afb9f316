/*
 * Set on the overlay's exit animator. Android calls onAnimationEnd after onAnimationCancel too, so
 * the cancelled flag keeps a cancelled exit from removing the overlay or calling back.
 */
package com.vallania.sdk.flow.components.video.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/** Ends the install popup's exit: removes it and, unless its button was clicked, tells its callback it was dismissed. */
public final class PopupAnimatorListener extends AnimatorListenerAdapter {
    public final CtaInstallPopupOverlay overlay;
    public boolean cancelled;

    public PopupAnimatorListener(CtaInstallPopupOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) {
            return;
        }
        // The finished animator set is cleared before the overlay leaves its parent.
        overlay.animatorSet = null;
        overlay.removeFromParent();
        PopupCallback callback = overlay.listener;
        // After a confirm click the callback has already heard how the popup ended, so onDismiss
        // is skipped. Exceptions from the callback are logged.
        if (!overlay.installClicked && callback != null) {
            try {
                callback.onDismiss();
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] notify onDismiss Failed: ", e));
            }
        }
    }
}
