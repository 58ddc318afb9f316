/*
 * Builds and drives the view tree for a fullscreen video ad. initViews attaches a full-size root
 * FrameLayout to the activity's root layout. Unless playback is web-only, it builds the template
 * layer through switchTemplateLayer; for web-only playback it inflates the template overlay
 * directly. A template switch keeps the video child views, releases the old template, inflates the
 * new one, finds the view references again, stores styles from styleConfig in styleMap and binds
 * clicks again. Each click first passes handleClickWithPolicy, which checks the clickable flag in
 * styleMap, and then either opens the CTA popup or goes to the VideoActionHandler presenter.
 * destroy releases the popup, the dialog, pending handler callbacks and the template, and drops
 * both listeners.
 */
package com.vallania.sdk.flow.components.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.util.TopInsetsApplier;
import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.base.common.view.click.ClickDelegates;
import com.vallania.sdk.base.common.view.click.ClickImageView;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.endcard.EndCardEventListener;
import com.vallania.sdk.flow.components.endcard.EndCardHost;
import com.vallania.sdk.flow.components.endcard.EndCardNavController;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.video.popup.ExitConfirmDialogPresenter;
import com.vallania.sdk.flow.components.video.popup.PopupController;
import com.vallania.sdk.flow.components.video.template.BaseTemplateLayer;
import com.vallania.sdk.flow.components.video.template.TemplateBinder;
import com.vallania.sdk.flow.components.video.template.TemplateFactory;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridTemplateComponent;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.components.video.template.style.ComponentStyler;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentStyle;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the VideoContainer the play presenter drives and as the EndCardHost the end card
 * queries for its navigation controller, listener and views.
 */
public final class FullscreenVideoContainer extends BaseFullscreenContainer implements VideoContainer, EndCardHost {
    public FrameLayout videoContainer;
    public FrameLayout coverLayer;
    public TextView countdownText;
    public ProgressBar progressBar;
    public DisclaimerView disclaimerView;
    public ImageView volumeIcon;
    public TextView rewardTimeText;
    public ImageView logoIcon;
    public View volumeLayer;
    public View disclaimerMenu;
    public FullscreenContainerInitConfig initConfig;
    public FrameLayout rootLayout;
    public VideoActionHandler presenter;
    /**
     * Shared with the presenter side: setActionListener stores the action handler in it and
     * setCtaListener stores the CTA handler in it.
     */
    public final PopupController popupController = new PopupController();
    public CtaPopupHandler popupCallback;
    public final ExitConfirmDialogPresenter exitConfirmDialog = new ExitConfirmDialogPresenter();
    public BaseTemplateLayer template;
    public final ComponentStyler styleApplier = new ComponentStyler();
    public final TemplateBinder layoutBinder = new TemplateBinder();
    /**
     * Any pending callbacks and messages on this handler are removed in destroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps content keys such as "container_video_view" or "cta_card" to ComponentStyle.
     * applyTemplateStyles fills it and handleClickWithPolicy reads it.
     */
    public final HashMap styleMap = new HashMap();
    /**
     * Set to rootLayout in initViews and used as the root for styling and for the disclaimer
     * lookup.
     */
    public View adView;
    public ComponentContext adContext;
    public FullscreenVideoContainer(AdActivity activity) {
        super(activity);
    }

    /** Lays out the ad's template in the activity, over the video container it holds. */
    public void initViews(FullscreenContainerInitConfig config) {
        // Stored first because switchTemplateLayer reads initConfig and does nothing when it is
        // null.
        initConfig = config;
        setOrientation(config.orientation);
        rootLayout = new FrameLayout(activity);
        activity.rootLayout.addView(rootLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // adView and contentLayout both point at rootLayout, so getAdView and getFrameContainer
        // return the same view.
        adView = rootLayout;
        contentLayout = rootLayout;
        popupController.activity = activity;
        if (config.ctaConfig != null) {
            // Copies the CTA title, description, button text and icon URL into the popup's own
            // config.
            popupController.config = new FullscreenContainerInitConfig.CtaPopConfig(config.ctaConfig.title,
                    config.ctaConfig.description, config.ctaConfig.buttonText, config.ctaConfig.iconUrl);
        }
        // An orientation value of 2 maps to LANDSCAPE and any other value maps to PORTRAIT.
        // applyTemplateStyles uses the same mapping.
        Orientation orientation = config.orientation == 2 ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        Object styles = config.styleConfig == null ? null : config.styleConfig.orientationStyles.get(orientation);
        // The popup is enabled only when the style entry for this orientation is a Map that
        // contains "cta_pop". With a null styleConfig it stays disabled, and video clicks go
        // straight to the presenter.
        popupController.enabled = styles instanceof java.util.Map && ((java.util.Map) styles).containsKey("cta_pop");
        // The non-web path returns here because switchTemplateLayer does its own inflating, view
        // lookup, styling and binding.
        if (!config.webOnlyPlayback) {
            switchTemplateLayer(config.templateId);
            return;
        }
        // The web-only path looks up only the video container and the close button. Styles are not
        // applied, and click listeners wait for setActionListener.
        inflateTemplateOverlay(config, rootLayout);
        videoContainer = rootLayout.findViewById(R.id.container_video_view);
        closeButton = rootLayout.findViewById(R.id.ad_close);
        if (template != null) {
            template.bindData(rootLayout, config);
        }
    }

    /**
     * Builds the id set passed as ctaIds to ComponentStyler.applyStyles. Templates 1201 to 1203
     * get {"cta_card"} only when ctaCardConfig is null, otherwise an empty set. With a ctaConfig,
     * template 1200 with an empty buttonText gets {"cta_card"}, and every other case gets an empty
     * set. Without a ctaConfig, all four CTA ids are returned.
     */
    public static Set resolveCtaIds(FullscreenContainerInitConfig config) {
        int tid = config.templateId;
        if (tid == 1201 || tid == 1202 || tid == 1203) {
            return config.ctaCardConfig != null ? (Set) Collections.EMPTY_SET : new HashSet<>(Arrays.asList("cta_card"));
        }
        if (config.ctaConfig != null) {
            if (tid == 1200 && TextUtils.isEmpty(config.ctaConfig.buttonText)) {
                return new HashSet<>(Arrays.asList("cta_card"));
            }
            return Collections.emptySet();
        } else {
            return new HashSet<>(Arrays.asList(
                    "cta_card",
                    "cta_banner",
                    "cta_button",
                    "cta_pop"
            ));
        }
    }

    @Override
    public View getContainerView() {
        // Prefers the activity's root layout and falls back to adView when the activity or its
        // root is null.
        if (activity != null && activity.rootLayout != null) {
            return activity.rootLayout;
        }
        return adView;
    }

    public void applyTopBarInsets() {
        // Web-view templates are skipped entirely. Otherwise the shift applies only when a header
        // exists whose height is not MATCH_PARENT.
        if (template == null || !template.isWebViewTemplate()) {
            if (rootLayout != null) {
                try {
                    View headerView = rootLayout.findViewById(R.id.video_header_view);
                    if (headerView != null) {                                        
                        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                        if (lp == null || lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                            // Sum the top margins of the header and its parents up to the root layout
                            int totalTopMargin = 0;
                            View current = headerView;
                            while (current != null && current != rootLayout) {
                                ViewGroup.LayoutParams currentLp = current.getLayoutParams();
                                if (currentLp instanceof ViewGroup.MarginLayoutParams) {
                                    totalTopMargin += ((ViewGroup.MarginLayoutParams) currentLp).topMargin;
                                }
                                ViewParent parent = current.getParent();
                                current = parent instanceof View ? (View) parent : null;
                            }
                            TopInsetsApplier.applySafeTopShift(headerView, totalTopMargin, 0, headerView);
                            return;
                        }
                    }
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [TopBarInsetsApplier] apply failed: ", t));
                }
            }
        }
    }
    /**
     * Called from setActionListener and at the end of switchTemplateLayer. The lambdas read
     * presenter when the click happens, so clicks become no-ops once destroy nulls it.
     */
    public void setupClickListeners() {
        if (adView == null) return;
        try {
            if (closeButton != null) {
                closeButton.setOnClickListener(v -> {
                    if (presenter != null) presenter.onSkip();
                });
            }
            if (volumeLayer != null) {
                volumeLayer.setOnClickListener(v -> {
                    if (presenter != null) presenter.onSoundClick();
                });
            }
            // Only banner and card are flagged as cards, so only they can open the popup. The pop,
            // accessory and button ids forward to the presenter.
            bindTemplateCtaClick("cta_banner", true);
            bindTemplateCtaClick("cta_card", true);
            bindTemplateCtaClick("cta_pop", false);
            bindTemplateCtaClick("accessory", false);
            bindTemplateCtaClick("cta_button", false);
            
            if (videoContainer != null) {
                // Video touches pass the clickable policy under the key "container_video_view"
                // before onVideoClick runs.
                AdViewUtils.bindTouchListener(videoContainer, (v, px, py) ->
                        handleClickWithPolicy(() -> onVideoClick(px, py), "container_video_view"));
            }

            if (logoIcon != null) {
                logoIcon.setOnClickListener(FullscreenVideoContainer.this::onNavClick);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FullScreenVideoContainer] setupClickListeners Failed: ", e));
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * When the popup is enabled, tracks the click and opens the popup at the touch point.
     * Otherwise it hands the coordinates to the presenter.
     */
    public void onVideoClick(float x, float y) {
        if (popupController.enabled) {
            float clickX = x;
            float clickY = y;
            reportCtaClick(x, y, "container_video_view");
            popupController.show(clickX, clickY, null);
            return;
        }
        VideoActionHandler handler = this.presenter;
        if (handler != null) {
            handler.onContainerClick(x, y);
        }
    }

    
    /**
     * Tracks only when a CTA handler has been set. "container_video_view" and any unmatched key,
     * such as "cta_pop" or "cta_button", both map to "click_fullscreen_video". A tracking failure
     * is logged, not thrown.
     */
    public void reportCtaClick(float x, float y, String contentKey) {
        CtaPopupHandler cb = popupCallback;
        if (cb != null) {
            String clickPosition;
            if ("container_video_view".equals(contentKey)) {
                clickPosition = "click_fullscreen_video";
            } else if ("cta_card".equals(contentKey)) {
                clickPosition = "click_fullscreen_cta_card";
            } else if ("cta_banner".equals(contentKey)) {
                clickPosition = "click_fullscreen_cta_banner";
            } else if ("accessory".equals(contentKey)) {
                clickPosition = "click_fullscreen_accessory";
            } else if ("ctaView".equals(contentKey)) {
                clickPosition = "click_hybrid_cta_view";
            } else {
                clickPosition = "click_fullscreen_video";
            }
            // The tracking event is built from the context of the presenter held by the CTA
            // handler.
            VideoPlayPresenter presenter = cb.presenter;
            try {
                TrackManager.getInstance()
                        .track(new TrackEventData(presenter.context, "click_open_cta_pop").addParam("x", Float.valueOf(x))
                        .addParam("y", Float.valueOf(y)).addParam("click_position", clickPosition));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] reportCtaPopupOpenClick Failed: ", e));
            }
        }
    }

    public void dispatchClick(float x, float y, String contentKey, Runnable onDismiss) {
        reportCtaClick(x, y, contentKey);
        // -1 for both x and y means no touch point. The popup is then centred on the on-screen
        // bounds of the root, or of the video container if the root is null.
        if (x != -1f && y != -1f) {
            popupController.show(x, y, onDismiss);
            return;
        }
        View target = rootLayout != null ? rootLayout : videoContainer;
        float cx = 0f;
        float cy = 0f;
        if (target != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            // Example: a root at screen (0,0) sized 1080x1920 gives a centre of (540, 960). If
            // neither view exists, the popup opens at (0,0).
            cx = location[0] + target.getWidth() / 2f;
            cy = location[1] + target.getHeight() / 2f;
        }
        popupController.show(cx, cy, onDismiss);
    }

    
    public void handleTemplateClick(float x, float y, boolean isCard, View targetView, String clickPosition) {
        // Only card ids with the popup enabled open it, anchored at the centre of the tapped view;
        // tracking still uses the touch point. Example: a view at (100,1500) sized 880x200 gives
        // (540,1600). All other clicks pass the touch point to the presenter.
        if (isCard && popupController.enabled) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            float cx = location[0] + targetView.getWidth() / 2f;
            float cy = location[1] + targetView.getHeight() / 2f;
            reportCtaClick(x, y, clickPosition);
            popupController.show(cx, cy, null);
        } else if (presenter != null) {
            presenter.onContainerClick(x, y);
        }
    }

    public void applyTemplateStyles(FullscreenContainerInitConfig config) {
        try {
            // Does nothing without a styleConfig or an adView.
            if (config.styleConfig != null && adView != null) {
                Orientation orientation = config.orientation == 2 ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
                Set ctaIds = resolveCtaIds(config);
                HashMap boundMap = styleApplier.applyStyles(adView, rootLayout, config.styleConfig, orientation, ctaIds);
                // styleMap is replaced only after applyStyles returns, so an exception there
                // leaves the previous entries in place.
                styleMap.clear();
                styleMap.putAll(boundMap);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FullScreenVideoContainer] applyTemplateStyles Failed: ", e));
        }
    }

    public void inflateTemplateOverlay(FullscreenContainerInitConfig config, FrameLayout rootLayout) {
        try {
            if (rootLayout != null) {
                // Hybrid templates receive adContext before init, so adContext must be set before
                // any inflate.
                template = TemplateFactory.create(config.templateId, config.orientation);
                if (template != null) {
                    if (template instanceof HybridTemplateComponent) {
                        ((HybridTemplateComponent) template).context = this.adContext;
                    }
                    template.init(rootLayout, callback, config);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FullScreenVideoContainer] inflateTemplateOverlay Failed: ", e));
        }
    }

    @Override
    public void bindPresenter(PresenterRef presenterPair) {
        // The CTA popup is dismissed before the exit-confirm dialog opens.
        popupController.dismiss();
        exitConfirmDialog.show(activity, initConfig, presenterPair);
    }

    @Override
    public void setActionListener(VideoActionHandler presenter) {
        // Must follow view setup: setupClickListeners returns early while adView is null.
        this.presenter = presenter;
        popupController.actionHandler = presenter;
        setupClickListeners();
        if (template != null) {
            template.onVideoEvent(presenter);
        }
    }

    @Override
    public void setCtaListener(CtaPopupHandler callback) {
        // Setting this handler is what turns on tracking in reportCtaClick.
        popupCallback = callback;
        popupController.ctaHandler = callback;
    }

    public void handleClickWithPolicy(Runnable action, String key) {
        try {
            if (action == null) return;
            ComponentStyle model = (ComponentStyle) styleMap.get(key);
            // Blocks only when the style explicitly has clickable 0. A missing style or a null
            // flag lets the action run. Exceptions from the action are logged.
            if (model != null && model.clickable != null && model.clickable == 0) return;
            action.run();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FullScreenVideoContainer] handleClickWithPolicy Failed: ", e));
        }
    }

    @Override
    public void onTemplateMessage(String content) {
        // Shows the template's message in the reward-time view, making it visible.
        if (rewardTimeText != null) {
            rewardTimeText.setVisibility(View.VISIBLE);
            rewardTimeText.setText(content);
        }
    }
    
    public void bindTemplateCtaClick(String id, boolean isCard) {
        try {
            if (rootLayout == null) return;
            // The view id is resolved by name at run time. A template without that view is
            // skipped, either because resId is 0 or because findViewById returns null.
            int resId = rootLayout.getResources().getIdentifier(id, "id", rootLayout.getContext().getPackageName());
            if (resId == 0) return;
            View targetView = rootLayout.findViewById(resId);
            if (targetView != null) {
                AdViewUtils.bindTouchListener(targetView, (v, px, py) ->
                        handleClickWithPolicy(() -> handleTemplateClick(px, py, isCard, v, id), id));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FullScreenVideoContainer] bindTemplateCtaClickListener Failed: ", e));
        }
    }


    @Override
    public void setMuted(boolean muted) {
        if (volumeIcon != null) {
            volumeIcon.setBackgroundResource(muted ? R.mipmap.vallania_ic_volume_off : R.mipmap.vallania_ic_volume_up);
        }
    }

    @Override
    public void onVideoStateChanged(boolean ready, int countdown) {
        ExitConfirmDialogPresenter dialog = exitConfirmDialog;
        try {
            TextView messageText = dialog.messageView;
            if (messageText != null) {
                if (ready) {
                    // Once the reward is ready, the exit dialog shows the granted text instead of
                    // a countdown.
                    messageText.setText(AdTypeSettingHolder.INSTANCE.getRewardedVideoSetting().rewardGrantedText);
                    return;
                }
                String tip = AdTypeSettingHolder.INSTANCE.getRewardedVideoSetting().rewardLeftTimeText;
                if (TextUtils.isEmpty(tip)) {
                    // Fallback used when the rewarded-video setting has no remaining-time text.
                    tip = "Watch & to earn your reward!";
                }
                // "&" is replaced by the remaining seconds, which are highlighted
                if (!TextUtils.isEmpty(tip) && tip.contains("&")) {
                    String seconds = countdown + "S";
                    String replaced = tip.replace("&", seconds);
                    int start = tip.indexOf("&");
                    int end = seconds.length() + start;
                    SpannableString spannable = new SpannableString(replaced);
                    // Guards the span range against the end of the replaced text before applying
                    // it.
                    if (end <= replaced.length()) {
                        spannable.setSpan(new ForegroundColorSpan(-16776961), start, end, 33);
                    }
                    dialog.messageView.setText(spannable);
                    return;
                }
                // A tip without "&" is shown unchanged, with no countdown.
                dialog.messageView.setText(tip);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ExitConfirmDialogPresenter] setRewardLeftTime Failed: ", e));
        }
    }

    @Override
    public View getPlaceholderView() {
        return coverLayer;
    }

    @Override
    public void setVisibilityMode(int progress) {
        // The argument is applied as the progress bar's progress.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onTemplateError(String fallback) {
        // Web-only playback ignores template errors. Otherwise the fallback text is shown in the
        // countdown view.
        if (initConfig != null && initConfig.webOnlyPlayback) return;
        if (countdownText != null) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(fallback);
        }
    }

    // 切换模板 — 保留视频View，销毁旧模板，创建新模板并重新绑定
    public void switchTemplateLayer(int targetDefId) {
        try {
            // Web-only playback never swaps templates.
            if (initConfig != null && initConfig.webOnlyPlayback) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[FullScreenVideoContainer] switchTemplateLayer skipped for webOnlyPlayback");
                return;
            }
            
            // Any id outside this list is replaced by 1200; for example, 1300 builds template
            // 1200.
            int[] validFallbackIds = {
                    1200,
                    1201,
                    1202,
                    1203,
                    1204,
                    1205,
                    1206,
                    1207,
                    1208,
                    1209,
                    1210
            };
            
            boolean isValid = false;
            for (int id : validFallbackIds) {
                if (targetDefId == id) {
                    isValid = true;
                    break;
                }
            }
            
            if (!isValid) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[FullScreenVideoContainer] switchTemplateLayer: defId=" + targetDefId + " is not a registered fallback template, fallback to 1200");
                targetDefId = 1200;
            }
            
            // A null root or config aborts before anything is torn down.
            if (rootLayout == null || initConfig == null) return;
            // The current video child views are detached and kept, so the playback view survives
            // the rebuild.
            ArrayList<View> videoViews = new ArrayList<>();
            if (videoContainer != null) {
                for (int i = 0; i < videoContainer.getChildCount(); i++) {
                    videoViews.add(videoContainer.getChildAt(i));
                }
                videoContainer.removeAllViews();
            }
            // The old template is released before the root's views are removed.
            if (template != null) {
                template.release();
                template = null;
            }
            layoutBinder.reset();
            styleApplier.clear();
            rootLayout.removeAllViews();
            // Only the fields set below carry over from the old config, with the new template id
            // replacing the old one.
            FullscreenContainerInitConfig.Builder configBuilder = new FullscreenContainerInitConfig.Builder();
            configBuilder.templateId = targetDefId;
            configBuilder.orientation = initConfig.orientation;
            configBuilder.adInfo = initConfig.adInfo;
            configBuilder.extras = initConfig.extras;
            configBuilder.hideCountdown = initConfig.hideCountdown;
            configBuilder.ctaConfig = initConfig.ctaConfig;
            configBuilder.ctaCardConfig = initConfig.ctaCardConfig;
            configBuilder.styleConfig = initConfig.styleConfig;
            configBuilder.closeClickDelay = initConfig.closeClickDelay;
            configBuilder.templateData = initConfig.templateData;
            FullscreenContainerInitConfig newConfig = new FullscreenContainerInitConfig(configBuilder);
            inflateTemplateOverlay(newConfig, rootLayout);
            // Every view reference is looked up again, because the old ones point at views just
            // removed from the root.
            videoContainer = rootLayout.findViewById(R.id.container_video_view);
            ClickImageView closeBtn = rootLayout.findViewById(R.id.ad_close);
            countdownText = rootLayout.findViewById(R.id.tv_count);
            rewardTimeText = rootLayout.findViewById(R.id.tvRewardTime);
            volumeIcon = rootLayout.findViewById(R.id.ic_volume);
            volumeLayer = rootLayout.findViewById(R.id.volume_fra);
            progressBar = rootLayout.findViewById(R.id.video_progress);
            logoIcon = rootLayout.findViewById(R.id.vallania_icon);
            disclaimerMenu = rootLayout.findViewById(R.id.disclaimerMenu);
            disclaimerView = adView != null ? (DisclaimerView) adView.findViewById(R.id.disclaimerLayout) : null;
            // The close button starts hidden until showCloseButton, with its click delay taken
            // from the config.
            if (closeBtn != null) {
                closeBtn.setVisibility(View.GONE);
                closeBtn.setClickDelegate(ClickDelegates.create(newConfig.closeClickDelay));
            }
            closeButton = closeBtn;
            // The reward-time text is hidden either way; the countdown is hidden only when
            // hideCountdown is set.
            if (newConfig.hideCountdown) {
                if (countdownText != null) countdownText.setVisibility(View.GONE);
                if (rewardTimeText != null) rewardTimeText.setVisibility(View.GONE);
            } else {
                if (rewardTimeText != null) rewardTimeText.setVisibility(View.GONE);
            }
            if (videoContainer != null) {
                for (View v : videoViews) {
                    // Each kept view is removed from any parent first, because ViewGroup.addView
                    // rejects a child that already has one.
                    if (v.getParent() instanceof ViewGroup) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                    videoContainer.addView(v);
                }
            }
            // The template sees the video container before its data is bound.
            if (template != null && videoContainer != null) {
                template.onAttached(videoContainer);
            }
            if (template != null) {
                template.bindData(rootLayout, newConfig);
            }
            // The binder is set as the styler's listener before styles are applied.
            styleApplier.applier.listener = layoutBinder;
            applyTemplateStyles(newConfig);
            if (template != null) {
                layoutBinder.bind(videoContainer, adView, rootLayout);
            }
            // Runs after styling and binding, so it reads the layout params those steps leave.
            applyTopBarInsets();
            if (template != null && presenter != null) {
                template.onVideoEvent(presenter);
            }
            setupClickListeners();
            // initConfig changes only on success; an exception earlier keeps the old config.
            this.initConfig = newConfig;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[FullScreenVideoContainer] switchTemplateLayer done, defId=" + targetDefId);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[FullScreenVideoContainer] switchTemplateLayer failed: ", e));
        }
    }

    public void onNavClick(View v) {
        VideoActionHandler handler = presenter;
        if (handler != null) {
            VideoPlayPresenter videoPresenter = handler.presenter;
            // Notifies the hybrid bridge of "onNavClick" when a bridge and its notifier exist,
            // then tracks the choice click.
            VideoHybridHost bridge = videoPresenter.bridgeHost;
            if (bridge != null) {
                HybridNotifier notifier = bridge.progressTracker;
                if (notifier != null) {
                    notifier.dispatchEvent("onNavClick", null);
                }
            }
            videoPresenter.trackingClick("dravivan_choice_click", false);
        }
    }

    @Override
    public void destroy() {
        try {
            // Each step runs in order inside one try, so an exception skips the steps after it.
            // Nulling presenter and popupCallback turns any listener still installed into a no-op.
            exitConfirmDialog.release();
            popupController.release();
            mainHandler.removeCallbacksAndMessages(null);
            styleApplier.clear();
            layoutBinder.reset();
            styleMap.clear();
            if (template != null) {
                template.release();
                template = null;
            }
            popupCallback = null;
            presenter = null;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FullScreenVideoContainer] destroy dialog Failed: ", e));
        }
    }

    @Override
    public View getTopView() {
        // Returns the template's CTA view, or null when there is no template.
        return template != null ? template.getCtaView() : null;
    }

    @Override
    public FrameLayout getVideoLayout() {
        return videoContainer;
    }


    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public StyleConfig getStyleModel() {
        return initConfig != null ? initConfig.styleConfig : null;
    }

    @Override
    public void showCloseButton() {
        // While the end card's mini card is visible, the close button stays hidden.
        if (endCardView != null && endCardView.miniCardVisible) {
            return;
        }
        if (endCardView != null) {
            endCardView.hideNavButton();
        }
        if (closeButton != null) {
            View headerView = rootLayout != null ? rootLayout.findViewById(R.id.video_header_view) : null;
            View closeLayout = rootLayout != null ? rootLayout.findViewById(R.id.close_layout) : null;
            // The close layout is made visible and raised after the header, so it ends above the
            // header. The button itself is raised last.
            if (closeLayout != null) {
                if (closeLayout.getVisibility() != View.VISIBLE) {
                    closeLayout.setVisibility(View.VISIBLE);
                }
                if (headerView != null) {
                    headerView.bringToFront();
                }
                closeLayout.bringToFront();
                closeLayout.requestLayout();
            }
            closeButton.setVisibility(View.VISIBLE);
            closeButton.bringToFront();
            closeButton.requestLayout();
        }
    }

    @Override
    public EndCardNavController getNavController() {
        return endCardView;
    }

    @Override
    public EndCardEventListener getEndCardListener() {
        // Creates a new adapter on every call, and returns null before a presenter is set.
        return presenter == null ? null : new VideoEndCardAdapter(presenter);
    }

    @Override
    public void onVideoEnded() {
        // The countdown is hidden once the video ends.
        if (countdownText != null) {
            countdownText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoReady() {
        // The reward-time text is hidden once the video is ready.
        if (rewardTimeText != null) {
            rewardTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public FrameLayout getFrameContainer() {
        // Same view as rootLayout, assigned in initViews.
        return contentLayout;
    }

    @Override
    public View getVolumeView() {
        return volumeLayer;
    }

    @Override
    public BaseFullscreenContainer.ContainerCallback getContainerCallback() {
        return callback;
    }
}
