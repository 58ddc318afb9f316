package com.vallania.sdk.base.common.view;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.BannerCallback;

/**
 * An ad shown in a web view (HTML or MRAID): its container adds getAdView(), loads the ad's page
 * and hears of it through its BannerCallback.
 */
public interface AdViewHost {

    /** Builds the views, before getAdView and load. */
    default void init() {
        createWebView();
    }

    void createWebView();

    void load(String url);

    View getAdView();

    WebView getWebView();

    void setAdWebViewListener(BannerCallback callback);

    void pause();

    void resume();

    /** Stops the page loading. */
    default void stop() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    void destroy();

    boolean isFinished();

    boolean isImpressionReady();

    /** The orientation the ad asks its activity for. */
    default int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
