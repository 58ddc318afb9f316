/*
 * Contract between the video presenter and the view that hosts the video. The abstract methods
 * give the presenter the ad view, the video frame, the activity, mute and visibility updates, and
 * an action listener. The default methods make lifecycle, template, view-access and CTA-popup
 * hooks optional no-ops that return null, so implementations override only what they use.
 */
package com.vallania.sdk.flow.components.video;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.flow.components.IAdContainer;

public interface VideoContainer extends IAdContainer {

    View getAdView();

    FrameLayout getVideoLayout();

    Activity getActivity();

    void setVisibilityMode(int mode);

    void setMuted(boolean isMuted);

    void setActionListener(VideoActionHandler listener);

    View getTopView();

    /**
     * The container view is the ad view unless an implementation overrides it.
     */
    default View getContainerView() {
        return getAdView();
    }

    /**
     * Implementations that do not need the presenter can ignore it.
     */
    default void bindPresenter(PresenterRef ref) {}

    // ── Video lifecycle notifications (default no-op) ──────
    default void onVideoStateChanged(boolean isPlaying, int currentPositionMs) {}
    default void onVideoReady() {}
    default void onVideoEnded() {}
    default void onTemplateMessage(String message) {}
    default void onTemplateError(String errorMsg) {}

    // ── View access (default null) ─────
    default View getPlaceholderView() { return null; }
    default View getVolumeView() { return null; }

    // ── CTA popup support (default no-op) ──────────────────
    default void setCtaListener(CtaPopupHandler listener) {}
}
