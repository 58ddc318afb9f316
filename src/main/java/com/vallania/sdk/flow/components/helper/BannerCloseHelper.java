/*
 * Shows or hides a banner's close button according to the "can_close_ad" flag in the
 * ComponentContext. When the flag is true, the button is shown either at once or after the banner
 * setting's closeButtonDelay in milliseconds through the given Handler, and a close_button_show
 * event is posted. Otherwise the button is hidden. BannerViewContainer and BannerVideoContainer
 * are handled; for any other view type only the event is posted.
 */
package com.vallania.sdk.flow.components.helper;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.flow.components.banner.BannerViewContainer;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class BannerCloseHelper {

    public static void applyCloseButtonConfig(ComponentContext state, Object viewRef, Handler handler) {
        // Any null argument returns without touching the view.
        if (state == null || viewRef == null || handler == null) return;
        try {
            long closeButtonDelay = AdTypeSettingHolder.INSTANCE.getBannerSetting().closeButtonDelay;
            // A missing or false flag takes the hide path. A non-Boolean value throws
            // ClassCastException, which the catch logs.
            Boolean showCloseView = (Boolean) state.get("can_close_ad");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "bannerCloseConfig: showCloseView=" + showCloseView + " closeButtonDelay=" + closeButtonDelay);
            if (showCloseView != null && showCloseView) {
                // When delayed, this runs on the handler's thread, and the event is posted even
                // when viewRef is neither container type.
                Runnable showAction = () -> {
                    if (viewRef instanceof BannerViewContainer) {
                        ((BannerViewContainer) viewRef).showCloseButton();
                    } else if (viewRef instanceof BannerVideoContainer) {
                        ((BannerVideoContainer) viewRef).showCloseButton();
                    }
                    TrackManager.getInstance().postEvent(new TrackEventData(state, "close_button_show"));
                };
                // A delay of 0 or less runs the action synchronously on the caller's thread. For
                // example, 3000 shows the button about 3 s later, while 0 shows it immediately.
                if (closeButtonDelay > 0) {
                    handler.postDelayed(showAction, closeButtonDelay);
                } else {
                    showAction.run();
                }
            } else {
                // GONE removes the button from layout as well as hiding it. A container whose
                // closeButton is still null is left alone.
                if (viewRef instanceof BannerViewContainer) {
                    ImageView close = ((BannerViewContainer) viewRef).closeButton;
                    if (close != null) close.setVisibility(View.GONE);
                } else if (viewRef instanceof BannerVideoContainer) {
                    ImageView close = ((BannerVideoContainer) viewRef).closeButton;
                    if (close != null) close.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to set banner close visibility", e);
        }
    }
}
