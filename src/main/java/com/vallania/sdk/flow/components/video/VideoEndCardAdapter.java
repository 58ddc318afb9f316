/*
 * Adapts end card callbacks to a VideoActionHandler and its VideoPlayPresenter. Template clicks
 * record the touch position and go through the presenter's ad click, and brand clicks notify the
 * hybrid bridge and track a click. Secondary clicks become container clicks, and close becomes a
 * skip.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.flow.components.endcard.EndCardEventListener;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;

/**
 * Forwards end card events to the video action handler
 */
public final class VideoEndCardAdapter implements EndCardEventListener {
    /**
     * Typed as VideoMarker but always a VideoActionHandler, since the constructor accepts only
     * that type, which keeps the casts below valid.
     */
    public final VideoMarker target;

    public VideoEndCardAdapter(VideoActionHandler calculator) {
        this.target = calculator;
    }

    @Override
     public void onClick(float x, float y) {
        /**
         * Handle template click
         * Records click position and calls presenter's click handler
         */
        VideoActionHandler handler = (VideoActionHandler) target;
        // Unlike the banner's template click, the real end card coordinates are recorded and
        // passed on.
        TouchCoordinateHelper.recordClickPosition(handler.presenter.context, x, y);
        VideoPlayPresenter presenter = handler.presenter;
        PlayerClickCallback callback = new PlayerClickCallback(presenter, x, y);
        presenter.handleAdClick("template_click", callback);
    }

    @Override
     public void onBrandClick() {
        VideoPlayPresenter presenter = ((VideoActionHandler) target).presenter;
        VideoHybridHost bridge = presenter.bridgeHost;
        if (bridge != null) {
            HybridNotifier notifier = bridge.progressTracker;
            if (notifier != null) {
                notifier.dispatchEvent("onNavClick", null);
            }
        }
        presenter.trackingClick("dravivan_choice_click", false);
    }

    @Override
     public void onSecondaryClick(float x, float y) {
        ((VideoActionHandler) target).onContainerClick(x, y);
    }

    @Override
     public void onCloseClick() {
        ((VideoActionHandler) target).onSkip();
    }
}
