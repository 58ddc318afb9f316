package com.vallania.sdk.flow.components.endcard;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

/**
 * The views an end card shows in the ad activity, driven by its EndCardPresenter: a native end
 * card binds the ad's data to a template, a web end card shows the companion's web view.
 */
public interface EndCardContainer {

    void setListener(EndCardEventHandler listener);

    void applyStyle(StyleConfig style);

    void bindAd(AdResponse adResponse);

    /** Puts the loaded web view of a web end card on screen; native end cards have none. */
    default void attachWebView(AdViewHost adView, EndCardPresenter presenter) {
    }

    default AdViewHost getAdView() {
        return null;
    }

    default WebView getWebView() {
        AdViewHost adView = getAdView();
        return adView == null ? null : adView.getWebView();
    }

    Activity getActivity();

    /** Where a click shows its loading view. */
    View getLoadingView();

    void destroy();
}
