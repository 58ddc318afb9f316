/*
 * Base for full-screen ad containers that draw into an AdActivity's rootLayout. It sets the
 * activity's requested orientation, shows the close button, and binds and toggles a disclaimer
 * popup for interstitial-video and reward ads. On destroy it clears every view from rootLayout.
 * Subclasses report back to their owner through ContainerCallback, whose onActionDetailed falls
 * back to onAction. initDisclaimer expects rootLayout to already contain the disclaimerMenu and
 * disclaimerLayout views, and skips whichever one it cannot find.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.pop.DisclaimerPopupWindow;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Disclaimer;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.endcard.EndCardNavController;

public abstract class BaseFullscreenContainer {

    /**
     * Set once by the constructor; setOrientation, destroy and the disclaimer methods all act on
     * this activity.
     */
    public final AdActivity activity;
    public ContainerCallback callback;
    public EndCardNavController endCardView;
    public ImageView closeButton;

    public FrameLayout contentLayout;

    /**
     * Kept between calls so that showDisclaimer can tell whether the popup is open and dismiss it.
     */
    public DisclaimerPopupWindow disclaimerPopup;

    public BaseFullscreenContainer(AdActivity activity) {
        this.activity = activity;
    }

    /**
     * 1 gives portrait and 2 gives landscape; any other value, including 0, falls back to
     * portrait. Nothing happens when activity is null.
     */
    public final void setOrientation(int orientation) {
        if (activity != null) {
            switch (orientation) {
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }
    }

    /**
     * Removes every child of the activity's rootLayout, not only this container's views; a failure
     * is logged and swallowed.
     */
    public void destroy() {
        try {
            if (activity != null) {
                activity.rootLayout.removeAllViews();
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [BaseFullscreenContainer] destroy Failed: " + e);
        }
    }

    public void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFullscreen() {
        return true;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    public final void initDisclaimer(AdResponse adResponse) {
        try {
            // All four conditions must hold: the app-wide disclaimerSwitch equals 1, the response
            // exists, it is an interstitial video or reward ad, and it carries a Disclaimer.
            // Otherwise no disclaimer view is touched.
            if (AppSettingHolder.instance.response.disclaimerSwitch == 1 &&
                    adResponse != null && 
                    (adResponse.isInterstitialVideoType() || adResponse.isRewardAdType()) &&
                    adResponse.getDisclaimer() != null) {
                
                View disclaimerImage = activity.rootLayout.findViewById(R.id.disclaimerMenu);
                DisclaimerView disclaimerLayout = activity.rootLayout.findViewById(R.id.disclaimerLayout);

                if (disclaimerLayout != null) {
                    // Binds the disclaimer's title and content into the inline layout, together
                    // with a fixed colour value.
                    disclaimerLayout.bind(
                        activity.rootLayout, 
                        adResponse.getDisclaimer().title,
                        adResponse.getDisclaimer().content,
                        Color.parseColor("#8C8C8C")
                    );
                }
                if (disclaimerImage != null) {
                    disclaimerImage.setVisibility(View.VISIBLE);
                    // Each tap on the menu view toggles the popup through showDisclaimer.
                    disclaimerImage.setOnClickListener(view1 -> {
                        showDisclaimer(adResponse, view1);
                    });
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BaseFullscreenContainer] initDisclaimer failed: ", e));
        }
    }

    /**
     * Works as a toggle: a popup that is showing is dismissed; otherwise a new
     * DisclaimerPopupWindow is built from the response's Disclaimer and shown with image. For
     * example, three taps show a popup, dismiss it, then show a fresh one.
     */
    public final void showDisclaimer(AdResponse adResponse, View image) {
        final Disclaimer adData = adResponse.getDisclaimer();
        try {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();

            } else {
                disclaimerPopup = new DisclaimerPopupWindow(adData);
                disclaimerPopup.show(image);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BaseFullscreenContainer] showDisclaimer failed: ", e));
        }
    }

    /**
     * Channel from a container back to its owner: API requests whose results arrive through
     * ApiResultCallback, and user actions passed as integer codes.
     */
    public interface ContainerCallback {
        /**
         * Request API call
         * @param config API call configuration
         * @param callback API call result callback
         */
        void requestApi(ApiCallConfig config, ApiResultCallback callback);
        
        /**
         * Container operation callback with details; delegates to onAction by default
         * @param action Operation type
         */
        default void onActionDetailed(int action, String message, int showCloseDelayMs) {
            // The default passes on only action and drops message and showCloseDelayMs, so an
            // implementer that needs those values must override this method.
            onAction(action);
        }

        void onAction(int action);
    }
}
