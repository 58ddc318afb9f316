/*
 * Hosts a banner ad's web view and its overlay controls. loadAd picks one of three renderers from
 * the response (MraidAdView, MraidBannerView or a plain BannerAdView), places it in
 * webViewContainerView and loads the template URL. Pause, resume, stop and orientation queries are
 * passed to whichever renderer was created. setListener stores the presenter binding and wires the
 * close, not-interested, logo and close-reason views, so those views must exist before it is
 * called; until then the click handlers do nothing.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.banner.BannerAdView;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.mraid.MraidBannerView;
import com.vallania.sdk.base.common.mraid.v2.MraidAdConfig;
import com.vallania.sdk.base.common.mraid.v2.MraidAdView;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.BannerContainerInitConfig;
import com.vallania.sdk.flow.components.BaseBannerContainer;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class BannerViewContainer extends BaseBannerContainer implements BannerContainer {
    /**
     * Renderer created by loadAd; it is null before that, so every delegating method checks it
     * first.
     */
    public AdViewHost adWebView;
    /**
     * Set by setListener; the click handlers ignore taps while it is null.
     */
    public BannerBinding presenterBinding;
    public FrameLayout webViewContainerView;
    /**
     * Size config read by setupLogo and cleared by stop.
     */
    public BannerContainerInitConfig initConfig;
    public View overlayView;

    @Override
    public final ImageView getCloseButton() {
        // The logo view is what callers receive as the close button; setupLogo may replace it with
        // a larger image.
        return rightTopLogo;
    }

    @Override
    public final void stop() {
        // stop clears the config and destroys the renderer, but adWebView keeps pointing at the
        // destroyed instance.
        this.initConfig = null;
        AdViewHost adViewHost = this.adWebView;
        if (adViewHost != null) {
            adViewHost.destroy();
        }
    }

    public final void setupClickListeners() {
        // Without a root view there are no child views to wire, so no listeners are attached.
        if (this.rootView == null) {
            return;
        }
        try {
            View view = this.closeButton;
            if (view != null) {
                view.setOnClickListener(this::onCloseButtonClick);
            }

            View view1 = this.notInterestedText;
            if (view1 != null) {
                view1.setOnClickListener(this::onNotInterestedClick);
            }

            View view2 = this.rightTopLogo;
            if (view2 != null) {
                view2.setOnClickListener(this::onLogoClick);
            }

            View view3 = this.closeReasonView;
            if (view3 != null) {
                // An empty listener makes the close-reason panel clickable, so taps on it are
                // consumed instead of reaching the views beneath.
                view3.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // block click event
                    }
                });
            }
            View view4 = this.closeReasonBackView;
            if (view4 != null) {
                view4.setOnClickListener(this::onCloseReasonBackClick);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerViewContainer] setupClickListeners Failed: ", e));
        }
    }

    /**
     * The first tap on close records "banner_first_close" and opens the close-reason panel instead
     * of closing the ad; the actual close comes from onNotInterestedClick.
     */
    public final void onCloseButtonClick(View view) {
        BannerBinding binding = this.presenterBinding;
        if (binding != null) {
            BannerPresenter presenter = binding.presenter;
            ComponentContext context = presenter.context;
            AdResponse response = presenter.adResponse;
            try {
                TrackManager.getInstance().collectMetric(new TrackEventData(response, context, "banner_first_close"));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [BannerPresenter] trackBannerContainerCreateSuccess Failed: ", e));
            }
            IAdContainer container = binding.container;
            // Only containers extending BaseBannerContainer can show the close-reason view; any
            // other type shows nothing.
            if (container instanceof BaseBannerContainer) {
                ((BaseBannerContainer) container).showCloseReasonView();
            }
        }
    }

    public final void onNotInterestedClick(View view) {
        BannerBinding binding = this.presenterBinding;
        if (binding != null) {
            binding.presenter.closeAd();
        }
    }

    public final void onLogoClick(View view) {
        BannerBinding binding = this.presenterBinding;
        if (binding != null) {
            binding.presenter.trackingClick();
        }
    }

    public final void onCloseReasonBackClick(View view) {
        BannerBinding binding = this.presenterBinding;
        if (binding != null) {
            BannerContainer container = binding.container;
            // Going back from the close-reason panel hides both the closed view and the reason
            // view, which returns to the ad. Containers of any other type are left unchanged.
            if (container instanceof BannerViewContainer) {
                if (((BannerViewContainer) container).bannerClosedView != null) {
                    ((BannerViewContainer) container).bannerClosedView.setVisibility(View.GONE);
                }
                if (((BannerViewContainer) binding.container).closeReasonView != null) {
                    ((BannerViewContainer) binding.container).closeReasonView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void setListener(BannerBinding binding) {
        this.presenterBinding = binding;
        // Listeners are attached here, so calling setListener again rewires every view to the new
        // binding.
        this.setupClickListeners();
    }

    @Override
    public final void pause() {
        AdViewHost adViewHost = this.adWebView;
        if (adViewHost != null) {
            adViewHost.pause();
        }
    }

    @Override
    public final void resume() {
        AdViewHost adViewHost = this.adWebView;
        if (adViewHost != null) {
            adViewHost.resume();
        }
    }

    @Override
    public final WebView getWebView() {
        AdViewHost adViewHost = this.adWebView;
        return adViewHost != null ? adViewHost.getWebView() : null;
    }

    @Override
    public final int getRequestedOrientation() {
        try {
            AdViewHost adViewHost = this.adWebView;
            if (adViewHost != null) {
                return adViewHost.getRequestedOrientation();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerViewContainer] getMraidRequestedOrientation Failed: ", e));
        }
        // Returns -1 when no renderer exists or when the renderer throws.
        return -1;
    }

    @Override
    public final void loadAd(AdResponse response, BannerEventCallback presenter) {
        try {
            try {
                Context context = SdkContextHolder.getInstance().getContext();
                if (context == null) {
                    throw new Exception("context is null");
                } else if (this.webViewContainerView == null) {
                    throw new Exception("webViewContainerView is null");
                } else {
                    // The interstitial flag goes to both MRAID renderers but not to the plain
                    // banner view.
                    boolean z = response.isInterstitialType();
                    // enabledMraidRefactor equal to 1 takes priority over isMraid. For example, a
                    // response with the flag at 0 and isMraid true gets MraidBannerView, and one
                    // with neither gets BannerAdView.
                    if (response.getEnabledMraidRefactor() == 1) {
                        MraidAdConfig wrapper = new MraidAdConfig(context, response);
                        wrapper.isInterstitial = z;
                        wrapper.mraid = response.getMraid();
                        this.adWebView = new MraidAdView(wrapper);
                        this.adWebView.setAdWebViewListener(presenter);
                        this.adWebView.init();
                        // The MRAID views are initialised and then added to the container before
                        // loading. BannerAdView instead receives the container in its constructor
                        // and is not added here.
                        this.webViewContainerView.addView(this.adWebView.getAdView());
                        this.adWebView.load(response.getTemplateUrl());
                    } else if (response.isMraid()) {
                        this.adWebView = new MraidBannerView(context, response, z, false);
                        this.adWebView.setAdWebViewListener(presenter);
                        this.adWebView.init();
                        this.webViewContainerView.addView(this.adWebView.getAdView());
                        this.adWebView.load(response.getTemplateUrl());
                    } else {
                        BannerAdView bannerAdView = new BannerAdView(this.webViewContainerView, response, false);
                        this.adWebView = bannerAdView;
                        // The listener is assigned directly to the field rather than through
                        // setAdWebViewListener, and init is not called for this renderer.
                        bannerAdView.listener = presenter;
                        bannerAdView.load(response.getTemplateUrl());
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [BannerViewContainer] initAndLoadWebView Failed: ", e));
                // Rethrowing after logging lets the caller see the failure; in that case adWebView
                // may be null or only partly set up.
                throw e;
            }
        } catch (Throwable t) {
            // sneakyThrow lets the checked exception leave a method that does not declare it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Replaces the small logo with a 62 by 16 dp image, but only for ads at least 300 wide and 200
     * high. For example, a 320x50 ad keeps the original logo, while 300x250 gets the new one.
     */
    public final void setupLogo() throws Exception {
        if (this.rightTopLogo == null || this.initConfig == null) {
            return;
        }
        if (this.initConfig.width >= 300 && this.initConfig.height >= 200) {
            Context context = SdkContextHolder.getInstance().getContext();
            if (context == null) {
                throw new Exception("context is null");
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.vallania_ad_icon2);
            int width = Dips.dpToPx(62);
            int height = Dips.dpToPx(16);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(12);
            layoutParams.addRule(20);
            imageView.setLayoutParams(layoutParams);
            // The new image is used only when rootView is a RelativeLayout; otherwise the original
            // logo stays visible.
            if (this.rootView instanceof RelativeLayout) {
                ((RelativeLayout) this.rootView).addView(imageView);
                // The old logo is hidden and the field repointed, so getCloseButton and any later
                // setupClickListeners call use the new image.
                this.rightTopLogo.setVisibility(View.GONE);
                this.rightTopLogo = imageView;
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "settingLogo: rootView is not RelativeLayout, skip large logo");
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
