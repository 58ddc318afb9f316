/*
 * Hosts a banner ad full screen inside an AdActivity. initViews inflates the layout and keeps its
 * views. setListener stores the binding and wires the close and icon clicks to its presenter.
 * loadAd builds one of three ad view kinds and puts it in the web view container. The pause,
 * resume, stop, web view and orientation calls are then passed to that ad view. initViews must run
 * before loadAd, which otherwise throws because the container is null, and before setListener,
 * which otherwise finds no buttons to wire.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.MraidBannerView;
import com.vallania.sdk.base.common.mraid.v2.MraidAdConfig;
import com.vallania.sdk.base.common.mraid.v2.MraidAdView;
import com.vallania.sdk.base.common.banner.BannerAdView;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;

public final class FullscreenBannerContainer extends BaseFullscreenContainer implements BannerContainer {
    /**
     * Null until loadAd succeeds, which is why every method that delegates to it checks for null
     * first.
     */
    public AdViewHost adView;
    public BannerBinding listener;
    public FrameLayout contentContainer;
    /**
     * destroy unregisters this receiver and clears it before the base class destroy runs.
     */
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public FrameLayout webViewContainer;
    /**
     * Holds the view with id vallania_icon; clicking it reports a click through the presenter
     * rather than closing the ad.
     */
    public ImageView closeButton2;
    public ImageView fallbackImage;
    public FullscreenBannerContainer(AdActivity context, long duration) {
        super(context);
    }


    @Override
    public View getContentContainer() {
        return contentContainer;
    }

    /** The Dravivan logo over the ad; the close button is BaseFullscreenContainer's. */
    @Override
    public View getBrandView() {
        return closeButton2;
    }

    /** Lays out the ad's page, its close button, logo and fallback image in the ad activity. */
    public void initViews(FullscreenContainerInitConfig config) {
        // Inflating with attachToRoot false still builds layout params from rootLayout, and the
        // explicit addView then attaches the view exactly once.
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_zm_fullscreen_banner_vertical,
                activity.rootLayout, false);
        activity.rootLayout.addView(root);
        // findViewById returns null for an id the layout lacks, and each later use of these fields
        // checks for null.
        webViewContainer = root.findViewById(R.id.layout_webview_container);
        contentContainer = root.findViewById(R.id.view_loading_container);
        // closeButton is the field inherited from BaseFullscreenContainer; the other views are
        // held by this class.
        closeButton = root.findViewById(R.id.ad_close);
        closeButton2 = root.findViewById(R.id.vallania_icon);
        fallbackImage = root.findViewById(R.id.img_safety);
    }

    /** Closing the ad closes its activity. */
    @Override
    public void onCloseBanner() {
        // Skips finish when the activity is already finishing, so closing twice does no harm.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public boolean isNativeSafetyEnabled() {
        // True only once initViews has found the img_safety view; before that the fallback cannot
        // be shown.
        return fallbackImage != null;
    }

    public void setupClickListeners() {
        // Runs from setListener, so it binds nothing if the views from initViews are not yet set.
        if (activity == null) {
            return;
        }
        try {
            if (closeButton != null) {
                closeButton.setOnClickListener(this::onSkipClick);
            }
            if (closeButton2 != null) {
                closeButton2.setOnClickListener(this::onReplayClick);
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [FullscreenBannerContainer] setupClickListeners Failed: ", e)
            );
        }
    }

    public void onSkipClick(View v) {
        if (listener != null) {
            listener.presenter.closeAd();
        }
    }

    public void onReplayClick(View v) {
        if (listener != null) {
            listener.presenter.trackingClick();
        }
    }

    @Override
    public void loadAd(AdResponse response, BannerEventCallback listener) {
        try {
            // The ad view is built from the context held by the SDK, not from the hosting
            // activity.
            Context adContext = SdkContextHolder.getInstance().getContext();
            if (adContext == null) {
                throw new Exception("context is null");
            }

            if (webViewContainer == null) {
                throw new Exception("webViewContainerView is null");
            }

            // Passed to both MRAID views as their interstitial flag; the plain banner view does
            // not receive it.
            boolean shouldInject = response.isInterstitialType();
            // Picks the view kind: a refactor flag of 1 always gives MraidAdView, whether or not
            // the response is MRAID. With flag 0 and isMraid true the result is MraidBannerView.
            // With flag 0 and isMraid false it is BannerAdView.
            if (response.getEnabledMraidRefactor() == 1){
                MraidAdConfig adParams = new MraidAdConfig(adContext, response);
                adParams.isInterstitial = shouldInject;
                adParams.mraid = response.getMraid();
                adView = new MraidAdView(adParams);
                adView.setAdWebViewListener(listener);
                // Each MRAID view is set up first, then attached to the container, then loaded
                // with the template URL.
                adView.init();
                webViewContainer.addView(adView.getAdView());
                adView.load(response.getTemplateUrl());
            }else {
                if (response.isMraid()) {
                    adView = new MraidBannerView(adContext, response, shouldInject, false);
                    adView.setAdWebViewListener(listener);
                    adView.init();
                    webViewContainer.addView(adView.getAdView());
                    adView.load(response.getTemplateUrl());
                } else {
                    // BannerAdView is given the container in its constructor, so it is not added
                    // here, has no init call, and takes the callback through its field.
                    BannerAdView commonAdView = new BannerAdView(webViewContainer, response, false);
                    commonAdView.listener = listener;
                    adView = commonAdView;
                    adView.load(response.getTemplateUrl());
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [FullscreenBannerContainer] initAndLoadWebView Failed: ", e)
            );
            // After logging, the original exception is rethrown unchanged, even a checked one such
            // as the null context Exception. sneakyThrow never returns; the leading throw only
            // satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void stop() {
        if (adView != null) {
            adView.stop();
        }
    }

    @Override
    public void setListener(BannerBinding listener) {
        this.listener = listener;
        setupClickListeners();
    }


    @Override
    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void destroy() {
        try {
            // The receiver is nulled after unregistering so a second destroy does not unregister
            // it again. If unregistering throws, super.destroy is skipped and the error is only
            // logged.
            if (lifecycleReceiver != null) {
                lifecycleReceiver.unregister(lifecycleReceiver);
                lifecycleReceiver = null;
            }
            super.destroy();
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [FullscreenBannerContainer] destroy Failed: ", e)
            );
        }
    }

    @Override
    public WebView getWebView() {
        return adView != null ? adView.getWebView() : null;
    }

    @Override
    public int getRequestedOrientation() {
        // Falls back to SCREEN_ORIENTATION_UNSPECIFIED both when no ad is loaded and when the ad
        // view throws.
        try {
            if (adView != null) {
                return adView.getRequestedOrientation();
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [FullscreenBannerContainer] getMraidRequestedOrientation Failed: ", e)
            );
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showFallbackImage() {
        try {
            if (webViewContainer != null) {
                // Hides the whole web view container, shows the bundled end card image in its
                // place and makes the close button visible, so the user can still leave.
                webViewContainer.setVisibility(View.GONE);
            }
            if (fallbackImage != null) {
                fallbackImage.setVisibility(View.VISIBLE);
                fallbackImage.setImageResource(R.mipmap.endcard_img);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [FullscreenBannerContainer] showFallbackImage Failed: ", e)
            );
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets any
        // Throwable escape without a throws clause. The RuntimeException return type exists only
        // so callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
