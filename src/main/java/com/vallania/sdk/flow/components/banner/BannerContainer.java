package com.vallania.sdk.flow.components.banner;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.helper.ViewActivityFinder;

public interface BannerContainer extends IAdContainer {

    void loadAd(AdResponse ad, BannerWebViewListener listener);

    void stop();

    void setListener(BannerBinding listener);

    default View getRootView() {
        return null;
    }

    default View getContentContainer() {
        return null;
    }

    void pause();

    void resume();

    WebView getWebView();

    int getRequestedOrientation();

    View getCloseButton();

    default void showFallbackImage() {

    }

    default boolean isFullscreen() {
        return false;
    }

    default Activity getActivity() {
        return ViewActivityFinder.findActivity(getRootView());
    }

}
