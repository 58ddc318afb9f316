/*
 * Wires an ad's disclaimer into its container. initDisclaimer binds the disclaimer title and
 * content to the container's DisclaimerView, then makes the container's menu view visible with a
 * click handler that toggles a DisclaimerPopupWindow. Only interstitial video, reward and native
 * responses that carry a disclaimer are handled, and only FullscreenVideoContainer,
 * NativeVideoContainer and NativeAdContainer supply the views. The popup field links successive
 * clicks so that one click opens the popup and the next dismisses it.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.base.common.LogMessages;
import android.graphics.Color;
import android.view.View;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.pop.DisclaimerPopupWindow;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Disclaimer;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.nativead.NativeAdContainer;
import com.vallania.sdk.flow.components.video.FullscreenVideoContainer;
import com.vallania.sdk.flow.components.video.NativeVideoContainer;

public final class DisclaimerHelper {
    /**
     * Holds the last popup created, so a click while it is showing dismisses it instead of opening
     * a second one.
     */
    public DisclaimerPopupWindow popup;

    public final void showDisclaimerPopup(AdResponse response, View anchor) {
        Disclaimer disclaimer = response.getDisclaimer();

        try {
            // Acts as a toggle: a click while showing only dismisses, and the following click
            // builds a new popup from the current disclaimer. Errors are swallowed.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            } else {
                popup = new DisclaimerPopupWindow(disclaimer);
                popup.show(anchor);
            }
        } catch (Exception ignored) {
        }
    }

    public final void initDisclaimer(AdResponse adResponse, View adView, IAdContainer container) {
        try {
            if (adResponse != null && (adResponse.isInterstitialVideoType() || adResponse.isRewardAdType() || adResponse.isNativeType())) {
                if (adResponse.getDisclaimer() != null) {
                    View disclaimerMenu = null;
                    try {
                        // The menu view differs by container: the fullscreen video container uses
                        // disclaimerMenu, and both native containers use placeholderView. A failed
                        // lookup leaves it null.
                        if (container instanceof FullscreenVideoContainer) {
                            disclaimerMenu = ((FullscreenVideoContainer) container).disclaimerMenu;
                        } else if (container instanceof NativeVideoContainer) {
                            disclaimerMenu = ((NativeVideoContainer) container).placeholderView;
                        } else if (container instanceof NativeAdContainer) {
                            disclaimerMenu = ((NativeAdContainer) container).placeholderView;
                        }
                    } catch (Exception ignored) {
                    }

                    DisclaimerView disclaimerView = null;
                    try {
                        if (container instanceof FullscreenVideoContainer) {
                            disclaimerView = ((FullscreenVideoContainer) container).disclaimerView;
                        } else if (container instanceof NativeVideoContainer) {
                            disclaimerView = ((NativeVideoContainer) container).disclaimerView;
                        } else if (container instanceof NativeAdContainer) {
                            disclaimerView = ((NativeAdContainer) container).disclaimerView;
                        }
                    } catch (Exception ignored) {
                    }

                    if (disclaimerView != null) {
                        // Disclaimer text always uses this fixed gray color.
                        int disclaimerColor = Color.parseColor("#8C8C8C");
                        String disclaimerText = adResponse.getDisclaimer().content;
                        disclaimerView.bind(adView, adResponse.getDisclaimer().title, disclaimerText, disclaimerColor);
                        // Setting any click listener makes the view clickable, so taps on it are
                        // consumed and do nothing rather than reaching views behind it.
                        disclaimerView.setOnClickListener(new NoOpClickListener());
                    }

                    if (disclaimerMenu != null) {
                        disclaimerMenu.setVisibility(View.VISIBLE);
                        // Each click passes the menu view itself as the popup anchor.
                        disclaimerMenu.setOnClickListener(v -> showDisclaimerPopup(adResponse, v));
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> initDisclaimer Failed: ", e));
        }
    }
}
