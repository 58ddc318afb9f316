/*
 * Builds its whole view tree in the constructor, replacing the activity's root content. The
 * presenter then sets the listener and hands over the companion's web view. The close button reads
 * the listener field only when clicked, so setListener may come after construction. destroy
 * dismisses the inherited disclaimer popup and drops the web view reference before the base
 * container's cleanup runs.
 */
package com.vallania.sdk.flow.components.endcard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.template.EndCardTemplateHelper;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

/**
 * The web end card of a VAST companion: the companion's web view, loaded while the video played,
 * shown full screen in the ad activity, with a close button the presenter shows when it may close.
 */
public final class EndCardWebViewContainer extends BaseFullscreenContainer implements EndCardContainer {

    public AdViewHost adView;
    public EndCardEventHandler listener;
    public FrameLayout webViewContainer;
    public View loadingContainer;

    public EndCardWebViewContainer(AdActivity activity) {
        super(activity);
        // Every view already in the activity's root layout is removed, so the end card layout is
        // the only content left.
        ViewGroup rootLayout = activity.rootLayout;
        rootLayout.removeAllViews();
        // The root layout is passed only for layout params, with attachToRoot false, and the view
        // is added by hand on the next line.
        View view = activity.getLayoutInflater().inflate(R.layout.activity_zm_fullscreen_endcard_banner, rootLayout, false);
        rootLayout.addView(view);
        webViewContainer = view.findViewById(R.id.endcard_container);
        loadingContainer = view.findViewById(R.id.view_loading_container);
        closeButton = view.findViewById(R.id.ad_close);
        if (closeButton != null) {
            // The button starts GONE, and a click made before any listener is set does nothing.
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCloseClick();
                }
            });
        }
        EndCardTemplateHelper.applyTopSafeArea(view);
    }

    @Override
    public void setListener(EndCardEventHandler listener) {
        this.listener = listener;
    }

    /** A web end card styles itself. */
    @Override
    public void applyStyle(StyleConfig style) {
    }

    /** The web view shows the ad; nothing is bound to native views. */
    @Override
    public void bindAd(AdResponse adResponse) {
    }

    @Override
    public void attachWebView(AdViewHost adView, EndCardPresenter presenter) {
        this.adView = adView;
        // The presenter becomes the web view's own listener, so web view events reach it directly
        // instead of through EndCardEventHandler.
        adView.setAdWebViewListener(presenter);
        View view = adView.getAdView();
        // A view can have only one parent. Detaching it from the layout it was loaded into avoids
        // the IllegalStateException that addView throws for a view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The web view fills the end card container in both directions.
        webViewContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public AdViewHost getAdView() {
        return adView;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public View getLoadingView() {
        return loadingContainer;
    }

    @Override
    public void destroy() {
        // disclaimerPopup is inherited from BaseFullscreenContainer. After adView is nulled,
        // getAdView and getWebView return null.
        if (disclaimerPopup != null) {
            disclaimerPopup.dismiss();
        }
        adView = null;
        super.destroy();
    }
}
