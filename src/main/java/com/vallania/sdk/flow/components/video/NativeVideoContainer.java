/*
 * Native, non-fullscreen video container: inflates its own layout, keeps the video frame, volume
 * button and disclaimer views, and routes clicks to a VideoActionHandler. initViews must run
 * before setActionListener, because bindClickListeners only attaches listeners to views that exist
 * at that moment; each later setActionListener binds again. The host's clickable views call
 * onContainerClick with (-1, -1). Clicks on the video frame go through onNavClick, which also
 * attaches a PlayerClickCallback. destroy clears the listener first, then detaches click handlers
 * and removes the ad view from its parent.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.flow.components.NativeContainerInitConfig;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.helper.ViewActivityFinder;

import java.util.ArrayList;
import java.util.List;

public final class NativeVideoContainer implements VideoContainer {

    /**
     * Root of the inflated layout; null until initViews runs, which makes getActivity return null.
     */
    public View adView;
    /**
     * Read inside each click lambda at click time, so clearing it in destroy silences clicks that
     * are still bound.
     */
    public VideoActionHandler actionListener;

    /**
     * Private copy of the host's clickable views, so later changes to the config's list do not
     * affect binding or cleanup.
     */
    public List<View> clickViews;
    public ImageView volumeButton;
    /**
     * Holds the view found under the disclaimer menu id.
     */
    public android.view.View placeholderView;

    public FrameLayout container;

    public DisclaimerView disclaimerView;

    /** Inflates the video layout that goes into the host's media view; the host's clickable views click through. */
    public void initViews(NativeContainerInitConfig config) {
        // Inflated with a null root and without attaching, so the host decides where the view
        // goes; root layout params from the XML are not applied.
        adView = LayoutInflater.from(SdkContextHolder.getInstance().getContext()).inflate(R.layout.zm_native_video_layout, null, false);
        container = adView.findViewById(R.id.native_video_container);
        volumeButton = adView.findViewById(R.id.ic_volume);
        placeholderView = adView.findViewById(R.id.disclaimerMenu);
        disclaimerView = adView.findViewById(R.id.disclaimerLayout);
        // A null config or a null list gives an empty list, so later loops need no null check.
        clickViews = config == null || config.clickableViews == null ? new ArrayList<>() : new ArrayList<>(config.clickableViews);
    }

    @Override
    public Activity getActivity() {
        return adView != null ? ViewActivityFinder.findActivity(adView) : null;
    }

    @Override
    public void setActionListener(VideoActionHandler listener) {
        this.actionListener = listener;
        bindClickListeners();
    }

    @Override
    public void setMuted(boolean muted) {
        if (volumeButton != null) {
            // The volume state is shown through the button's background resource, not its image
            // drawable.
            volumeButton.setBackgroundResource(muted ? R.mipmap.vallania_ic_volume_off : R.mipmap.vallania_ic_volume_up);
        }
    }

    @Override
    public void setVisibilityMode(int mode) {
    }

    @Override
    public View getTopView() {
        return null;
    }

    public void onNavClick(android.view.View v) {
        VideoActionHandler listener = actionListener;
        if (listener != null) {
            float x = -1f, y = -1f;
            // The handler has no real touch point, so -1, -1 is recorded as the click position.
            TouchCoordinateHelper.recordClickPosition(listener.presenter.context, x, y);
            final VideoPlayPresenter p = listener.presenter;
            // Unlike onContainerClick, which passes null, this path adds a PlayerClickCallback
            // that reports a "click_player" metric.
            p.handleAdClick("template_click", new PlayerClickCallback(p, x, y));
        }
    }

    @Override
    public void destroy() {
        try {
            // Cleared before the views are torn down, so any click arriving during teardown finds
            // no listener.
            actionListener = null;

            if (container != null) {
                container.removeAllViews();
            }

            if (clickViews != null) {
                if (clickViews.size() > 0) {
                    for (android.view.View clickView : clickViews) {
                        clickView.setOnClickListener(null);
                    }
                }
                clickViews.clear();
            }

            if (volumeButton != null) {
                volumeButton.setImageDrawable(null);
                volumeButton.setBackground(null);
            }

            // Detaches the ad view from whatever parent the host added it to, so it can be
            // dropped.
            if (adView != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [NativeVideoContainer] destroy Failed: ", e));
        }
    }

    // ── Click listeners ──

    public void bindClickListeners() {
        // Binds the host click views, the volume button and the video frame. A null entry in
        // clickViews is skipped, and any failure is logged rather than thrown.
        try {
            if (clickViews != null && !clickViews.isEmpty()) {
                for (android.view.View clickView : clickViews) {
                    if (clickView != null) {
                        clickView.setOnClickListener(v -> {
                            VideoActionHandler l = actionListener;
                            if (l != null) {
                                // The host's clickable views pass -1, -1 because no touch position
                                // is taken here.
                                l.onContainerClick(-1f, -1f);
                            }
                        });
                    }
                }
            }

            if (volumeButton != null) {
                volumeButton.setOnClickListener(v -> {
                    VideoActionHandler l = actionListener;
                    if (l != null) {
                        l.onSoundClick();
                    }
                });
            }

            if (container != null) {
                AdViewUtils.bindClickListener(v -> onNavClick(v), container);
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat(
                            "    >> [NativeVideoContainer] setupClickListeners Failed: ",
                            e));
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public FrameLayout getVideoLayout() {
        return container;
    }

    /**
     * This container has no image view.
     */
    public ImageView getImageView() {
        return null;
    }

    /**
     * No layout work is needed for this container.
     */
    public void updateLayout() {
    }

    @Override
    public android.view.View getVolumeView() {
        return volumeButton;
    }
}
