/*
 * Holds at most one showing overlay in installOverlay: show returns early while that overlay is
 * showing, and dismiss clears the field. enabled, activity, config and the handlers are set by the
 * caller before show. The video is paused only after the overlay reports it is shown. A confirm
 * resumes through ctaHandler and then goes to actionHandler as a container click. A dismissal is
 * confirmed through ctaHandler and then runs the caller's runnable.
 */
package com.vallania.sdk.flow.components.video.popup;

import android.app.Activity;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.video.CtaPopupHandler;
import com.vallania.sdk.flow.components.video.VideoActionHandler;

/**
 * The call-to-action install popup of a playing video: when the template style enables it, a click
 * on the video or a card opens the popup instead of the click-through; the video pauses while it
 * shows, its button clicks through and dismissing it resumes the video.
 */
public final class PopupController {
    public boolean enabled;
    public Activity activity;
    public FullscreenContainerInitConfig.CtaPopConfig config;
    public VideoActionHandler actionHandler;
    public CtaPopupHandler ctaHandler;
    public CtaInstallPopupOverlay installOverlay;

    public void show(float rawX, float rawY, Runnable onDismiss) {
        try {
            // When the controller is disabled, has no activity, or the activity is finishing,
            // there is no popup and the video is not paused.
            if (!enabled || activity == null || activity.isFinishing()) {
                return;
            }
            // A second show while a popup is up is ignored rather than stacking overlays.
            if (installOverlay != null && installOverlay.isShowing()) {
                return;
            }
            CtaInstallPopupOverlay overlay = new CtaInstallPopupOverlay();
            // The callbacks capture this new overlay rather than the installOverlay field, so they
            // act on their own popup's layout even after the field changes.
            boolean shown = overlay.show(activity, config, rawX, rawY, new PopupCallback() {
                @Override
                public void onConfirmClick(float x, float y) {
                    if (ctaHandler != null) {
                        ctaHandler.resumeFromCtaPopup(overlay.layout, false);
                    }
                    // ctaHandler is told before the click reaches the action handler at the
                    // confirm's raw coordinates.
                    if (actionHandler != null) {
                        actionHandler.onContainerClick(x, y);
                    }
                }

                @Override
                public void onDismiss() {
                    if (ctaHandler != null) {
                        ctaHandler.onCtaDismissConfirmed(overlay.layout);
                    }
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }
            });
            // When the overlay refuses to show, nothing is stored and the video keeps playing.
            if (!shown) {
                return;
            }
            installOverlay = overlay;
            if (ctaHandler != null) {
                ctaHandler.pauseForCtaPopup(overlay.layout);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, and the caller gets no signal.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [PopupController] show Failed: ", e));
        }
    }

    /** Closes the popup without telling its callback (the video is leaving the screen). */
    public void dismiss() {
        CtaInstallPopupOverlay overlay = installOverlay;
        // The field is cleared even when the overlay is no longer showing, so the controller
        // forgets it either way.
        installOverlay = null;
        if (overlay != null && overlay.isShowing()) {
            overlay.dismissSilently();
        }
    }

    public void dismissAll() {
        // Same effect as dismiss.
        dismiss();
    }

    public void hideForCompletion() {
        // Same effect as dismiss.
        dismiss();
    }

    public void release() {
        dismiss();
        CtaInstallPopupOverlay overlay = installOverlay;
        if (overlay != null) {
            overlay.release();
        }
        // With the activity null, any later show returns at its first check.
        activity = null;
        actionHandler = null;
        ctaHandler = null;
    }
}
