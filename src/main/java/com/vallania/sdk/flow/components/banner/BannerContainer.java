/*
 * Defines what a banner ad host must provide: loading an ad with an event callback, the pause,
 * resume and stop lifecycle, and access to its web view, close button, orientation and activity.
 * Default methods return null or false, or do nothing, so an implementation overrides only the
 * views and features it has. The default getActivity finds the activity from getRootView, so it
 * depends on that view being overridden.
 */
package com.vallania.sdk.flow.components.banner;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.helper.ViewActivityFinder;

public interface BannerContainer extends IAdContainer {

    void loadAd(AdResponse ad, BannerEventCallback listener);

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

    ImageView getCloseButton();

    /** The user closed the ad. */
    void onCloseBanner();

    default View getBrandView() {
        return null;
    }

    /** Whether a page that fails to render is replaced by the fallback image. */
    default boolean isNativeSafetyEnabled() {
        return false;
    }

    /**
     * Does nothing by default, so a fallback request on a host without a fallback image has no
     * effect.
     */
    default void showFallbackImage() {

    }

    default boolean isFullscreen() {
        return false;
    }

    default Activity getActivity() {
        // FullscreenBannerContainer overrides this and returns its own activity instead of
        // searching from the root view.
        return ViewActivityFinder.findActivity(getRootView());
    }

}
