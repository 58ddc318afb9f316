/*
 * Lays out and wires a video banner on top of the shared banner base class. initViews inflates the
 * banner layout, finds the video area and fills the ad-choices icon and call-to-action card from
 * the init config. setActionListener then stores the VideoActionHandler and binds click listeners,
 * so it must run after initViews, because binding skips any view that is still null. Every click
 * handler reads containerData, does nothing until it is set, and then forwards to its
 * VideoPlayPresenter. Closing takes two steps: the close button shows the close reason view, and
 * the not-interested text closes the banner and cleans up the presenter.
 */
package com.vallania.sdk.flow.components.video;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.callback.ContextImageCallback;
import com.vallania.sdk.flow.components.BannerContainerInitConfig;
import com.vallania.sdk.flow.components.BaseBannerContainer;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.helper.ViewActivityFinder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BannerVideoContainer extends BaseBannerContainer implements VideoContainer {
    public ImageView advertisersChoicesView;
    public FrameLayout containerLayout;

    /**
     * The call-to-action card; it is found in assembleCtaAreaInfo, shown only when a CTA config
     * exists, and returned as the top view.
     */
    public View cardView;

    //  VideoActionHandler reference
    public VideoActionHandler containerData;
    /**
     * When non-null at binding time, its clicks are forwarded as a container click, like the root
     * view's.
     */
    public View extraClickArea;

    @Override
     public Activity getActivity() {
        // Returns null until a root view exists; otherwise the Activity is resolved from that
        // view.
        View container = rootView;
        if (container != null) {
            return ViewActivityFinder.findActivity(container);
        }
        return null;
    }

     public void assembleCtaAreaInfo(View rootView, BannerContainerInitConfig containerConfig) {
        if (rootView == null) {
            return;
        }
        try {
            if (rightTopLogo != null) {
                // The right-top logo is shown only when the config asks for it, and is hidden for
                // a null config.
                rightTopLogo.setVisibility(containerConfig != null && containerConfig.showRightTopLogo ? View.VISIBLE : View.GONE);
            }
            advertisersChoicesView = rootView.findViewById(R.id.banner_advertisers_choices);
            if (advertisersChoicesView != null) {
                // Only the first ad-choices icon is used; if it is null or has an empty static
                // resource, the view keeps its layout visibility, while having no icons at all
                // hides it.
                boolean hasIcons = containerConfig != null && containerConfig.adChoicesIcons != null && containerConfig.adChoicesIcons.length > 0;
                if (hasIcons) {
                    try {
                        Icon icon = containerConfig.adChoicesIcons[0];
                        if (icon != null) {
                            String staticResource = icon.getStaticResource();
                            if (!TextUtils.isEmpty(staticResource)) {
                                // Made visible before the download starts; fillIcon hides it again
                                // only for an empty URL, which was already ruled out here.
                                advertisersChoicesView.setVisibility(View.VISIBLE);
                                fillIcon(advertisersChoicesView, staticResource);
                            }
                        }
                    } catch (Exception ex) {
                        // An icon failure is logged on its own, so the CTA card below is still
                        // filled.
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoContainer] assembleAdvertisersChoices Failed: " + ex);
                    }
                } else {
                    advertisersChoicesView.setVisibility(View.GONE);
                }
            }

            cardView = rootView.findViewById(R.id.banner_card_view);
            // Each CTA text is set only when non-empty, so blank fields keep the layout's default
            // text; the card is shown whenever a CTA config exists, even when all three texts are
            // blank.
            if (containerConfig != null && containerConfig.ctaConfig != null) {
                BannerContainerInitConfig.CtaConfig cta = containerConfig.ctaConfig;
                // title
                if (!TextUtils.isEmpty(cta.title)) {
                    TextView titleTextView = rootView.findViewById(R.id.banner_title);
                    if (titleTextView != null) {
                        titleTextView.setText(cta.title);
                    }
                }
                // description
                if (!TextUtils.isEmpty(cta.description)) {
                    TextView descTextView = rootView.findViewById(R.id.banner_description);
                    if (descTextView != null) {
                        descTextView.setText(cta.description);
                    }
                }
                // btnText
                if (!TextUtils.isEmpty(cta.buttonText)) {
                    Button ctaButton = rootView.findViewById(R.id.banner_cta_button);
                    if (ctaButton != null) {
                        ctaButton.setText(cta.buttonText);
                    }
                }
                if (cardView != null) {
                    cardView.setVisibility(View.VISIBLE);
                }
                // Returning here skips the hide step below, which runs only for a missing config
                // or CTA config.
                return;
            }
            // Hide card view when there is no CTA config
            if (cardView != null) {
                cardView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoContainer] assembleCtaAreaInfo Failed: " + ex);
        }
    }

    /**
     * Fill icon
     */
    public void fillIcon(ImageView iv, String url) {
        // An empty URL hides the image view and makes no request; otherwise the image is requested
        // through the banner callback, and with no callback nothing is loaded and the view stays
        // as it was.
        try {
            if (TextUtils.isEmpty(url)) {
                iv.setVisibility(View.GONE);
                return;
            }
            Map<String, Object> options = new HashMap<>();
            options.put("file_url", url);
            ApiCallConfig apiConfig = new ApiCallConfig(
                    "@{Storage.downloadFile()}",
                    true
            );
            apiConfig.params = options;
            BaseBannerContainer.BannerContainerCallback bannerCallback = this.callback;
            if (bannerCallback != null) {
                bannerCallback.requestApi(apiConfig, new ContextImageCallback(iv.getContext(), iv));
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoContainer] fillIcon Failed: " + ex);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setActionListener(VideoActionHandler containerData) {
        // Binding happens here, so calling this before initViews binds nothing because rootView is
        // still null.
        this.containerData = containerData;
        //  Setup click listeners now that views are attached
        setupClickListeners();
    }

    @Override
    public void setVisibilityMode(int mode) {
    }

    /** A video banner has no volume button. */
    @Override
    public void setMuted(boolean isMuted) {
    }

    /** Lays out the video banner: its video area, close views, logo and call-to-action card. */
    public void initViews(BannerContainerInitConfig config) throws Exception {
        // containerLayout is looked up in the freshly inflated root, and assembleCtaAreaInfo reads
        // its views from the same root.
        initRootView(R.layout.zm_banner_video_layout);
        containerLayout = rootView.findViewById(R.id.banner_video_container);
        assembleCtaAreaInfo(rootView, config);
    }

    /**
     * Tells the hybrid bridge about the navigation click when a bridge and notifier exist, then
     * records the click through the presenter; it does nothing before setActionListener.
     */
    public void handleDravivanChoiceClick(View v) {
        if (containerData != null) {
            VideoPlayPresenter presenter = containerData.presenter;
            VideoHybridHost bridge = presenter.bridgeHost;
            if (bridge != null) {
                HybridNotifier messenger = bridge.progressTracker;
                if (messenger != null) {
                    messenger.dispatchEvent("onNavClick", null);
                }
            }
            presenter.trackingClick("dravivan_choice_click", false);
        }
    }

    /**
     * Sends the same onNavClick bridge event as the logo click, then reports ad_choice_click with
     * the presenter's config to the event executor; failures are logged, not thrown.
     */
    public void handleAdvertisersChoicesClick(View v) {
        if (containerData != null) {
            VideoPlayPresenter presenter = containerData.presenter;
            try {
                VideoHybridHost bridge = presenter.bridgeHost;
                if (bridge != null) {
                    HybridNotifier messenger = bridge.progressTracker;
                    if (messenger != null) {
                        messenger.dispatchEvent("onNavClick", null);
                    }
                }
                MainThreadCallback executor = presenter.eventExecutor;
                if (executor != null) {
                    ApiParams params = new ApiParams();
                    params.name = "ad_choice_click";
                    JSONObject adConfig = presenter.config;
                    params.params.put("config", adConfig);
                    executor.onIntermediateState(params);
                }
            } catch (Exception ex) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] handleAdvertisersChoicesClick Failed: " + ex);
            }
        }
    }

    /**
     * Get top layout container
     */
    @Override
     public View getTopView() {
        // Null until assembleCtaAreaInfo has looked up the card.
        return cardView;
    }

    public void handleTemplateClick(View v) {
        if (containerData != null) {
            // A view click listener has no touch point, so -1 is passed for both coordinates, to
            // the recorded position and to the PlayerClickCallback alike.
            TouchCoordinateHelper.recordClickPosition(containerData.presenter.context, -1f, -1f);
            VideoPlayPresenter presenter = containerData.presenter;
            PlayerClickCallback callback = new PlayerClickCallback(presenter, -1f, -1f);
            presenter.handleAdClick("template_click", callback);
        }
    }

    @Override
     public FrameLayout getVideoLayout() {
        return containerLayout;
    }

    /**
     * Called when close button is clicked
     */
    public void onCloseClick(View v) {
        // Opens the close reason view rather than closing the banner; the banner_first_close
        // metric is sent first, and a failure there is logged without blocking the reason view.
        if (containerData != null) {
            VideoPlayPresenter presenter = containerData.presenter;
            ComponentContext context = presenter.context;
            AdResponse adResponse = presenter.adResponse;
            try {
                TrackEventData eventData = new TrackEventData(adResponse, context, "banner_first_close");
                TrackManager.getInstance().collectMetric(eventData);
            } catch (Exception ex) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoComponent] trackBannerContainerCreateSuccess Failed: " + ex);
            }
            IAdContainer container = containerData.container;
            if (container instanceof BaseBannerContainer) {
                ((BaseBannerContainer) container).showCloseReasonView();
            }
        }
    }

    @Override
     public View getAdView() {
        return rootView;
    }

    public void hideDisclaimerViews(View ignored) {

        // Back from the close reason view: hides the closed and reason views of containerData's
        // container when that is a BannerVideoContainer, leaving the banner open; errors are
        // ignored.
        if (containerData != null) {
            try {
                VideoContainer container = containerData.container;
                if (container instanceof BannerVideoContainer) {
                    if (((BannerVideoContainer) container).bannerClosedView != null) {
                        ((BannerVideoContainer) container).bannerClosedView.setVisibility(View.GONE);
                    }
                    if (((BannerVideoContainer) containerData.container).closeReasonView != null) {
                        ((BannerVideoContainer) containerData.container).closeReasonView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    public void handleCloseClick(View v) {
        if (containerData != null) {
            // Close self first
            IAdContainer container = containerData.container;
            if (container instanceof BaseBannerContainer) {
                ((BaseBannerContainer) container).onCloseBanner();
            }
            // Then do presenter cleanup
            VideoPlayPresenter presenter = containerData.presenter;
            try {
                // A skip is reported only while the video view exists and is not yet released, so
                // a released player reports no skip.
                BaseVideoView videoView = presenter.videoView;
                if (videoView != null && !videoView.released) {
                    AdUtils.onVideoSkipped(presenter.context);
                }
                AdResponse adResponse = presenter.adResponse;
                if (adResponse != null && adResponse.isBannerVideoAdType()) {
                    // The component context is released only for banner video ad types.
                    AdUtils.releaseContext(presenter.context);
                }
                // A null token removes every pending callback and message on the main handler, so
                // no queued work runs after the close.
                presenter.mainHandler.removeCallbacksAndMessages(null);
                // General close handling runs last, tagged as a button click.
                presenter.doAdCloseGeneral("button_click");
            } catch (Exception ex) {
                // Cleanup failures are logged; the banner has already been closed above.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] handleCloseClick Failed: " + ex);
            }
        }
    }

    /**
     * Setup click listeners for all interactive views
     */
    public void setupClickListeners() {
        // Nothing is bound before a root view exists; views that are still null at this point are
        // skipped and stay unbound even if they are set later.
        if (rootView == null) return;
        try {
            // Choices view click
            if (rightTopLogo != null) {
                rightTopLogo.setOnClickListener(this::handleDravivanChoiceClick);
            }
            // Advertisers choices view click
            if (advertisersChoicesView != null) {
                advertisersChoicesView.setOnClickListener(this::handleAdvertisersChoicesClick);
            }
            // Container click
            if (rootView != null) {
                // Root, card and extra-area clicks all go to the handler's container click with -1
                // coordinates.
                rootView.setOnClickListener(v -> {
                    if (containerData != null) {
                        containerData.onContainerClick(-1f, -1f);
                    }
                });
            }
            // Template click
            if (containerLayout != null) {
                // The video area gets the template click instead, which records a position and
                // goes through the presenter's ad click.
                AdViewUtils.bindClickListener(this::handleTemplateClick, containerLayout);
            }
            // Close button click
            if (closeButton != null) {
                closeButton.setOnClickListener(this::onCloseClick);
            }
            // Swallow clicks on close reason view
            if (closeReasonView != null) {
                // An empty listener makes the reason view clickable, so taps on it are consumed
                // and do not fall through to the banner's container click.
                closeReasonView.setOnClickListener(v -> {
                });
            }
            // Close reason back click
            if (closeReasonBackView != null) {
                closeReasonBackView.setOnClickListener(this::hideDisclaimerViews);
            }
            // Not interested click
            if (notInterestedText != null) {
                notInterestedText.setOnClickListener(this::handleCloseClick);
            }
            if (cardView != null) {
                AdViewUtils.bindClickListener(v -> {
                    if (containerData != null) {
                        containerData.onContainerClick(-1f, -1f);
                    }
                }, cardView);
            }
            if (extraClickArea != null) {
                extraClickArea.setOnClickListener(v -> {
                    if (containerData != null) {
                        containerData.onContainerClick(-1f, -1f);
                    }
                });
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoContainer] setupClickListeners Failed: " + ex);
        }
    }
}
