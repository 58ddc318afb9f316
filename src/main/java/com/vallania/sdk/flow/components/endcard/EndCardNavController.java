/*
 * Drives the delayed navigation button and the mini end card shown over a fullscreen end card.
 * initialize resets prior state, stores the collaborators, checks the spec, body and widget style,
 * binds the nav button and inflates a hidden mini card, then posts showNavRunnable after
 * minShowSeconds. A nav click either opens the mini card (type 2 with a complete body) or forwards
 * the click to the end-card listener. The mini card fills its views, resolves styles into
 * styleMap, binds its click areas and posts the close button after closeSeconds. Timers run on one
 * main-looper Handler, and reset clears everything before the object is reused.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.base.common.LogMessages;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.callback.ActivityImageCallback;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.video.template.style.ComponentStyler;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentStyle;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.weight.RoundedImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EndCardNavController {
    /**
     * Written only by the touch listener set in bindClickArea and read by onAdAreaClick and the
     * CTA-area callback; they keep the last value until the next ACTION_DOWN.
     */
    public float touchRawX;
    public float touchRawY;

    public AdActivity activity;
    public View ctaView;
    public ViewGroup container;
    public ComponentContext flowContext;
    public BaseFullscreenContainer.ContainerCallback containerCallback;
    public BaseFullscreenContainer fullscreenContainer;
    public ImageView adIconView;
    public RoundedImageView iconView;
    public RoundedImageView ctaImageView;
    public TextView headerText;
    public TextView titleText;
    public TextView ctaButton;
    public TextView ratingText;
    
    public EndCardNavCallback navCallback;
    public EndCardTemplateSpec navConfig;
    
    public View navButtonRoot;
    public View miniCardView;
    public View miniCloseButton;
    public AdResponse adResponse;
    public EndCardEventListener endCardListener;
    
    /**
     * True between showMiniEndCard and onCloseClick or reset; it stops the nav button from
     * appearing over the card and stops the close button from appearing without it.
     */
    public boolean miniCardVisible;
    /**
     * The two Runnables are kept as fixed objects so every removeCallbacks call matches what
     * postDelayed queued; a fresh method reference each time would not be removed.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable showNavRunnable = this::showNavButton;
    public final Runnable showCloseRunnable = this::showMiniCloseButton;
    
    public StyleConfig styleModel;
    
    /**
     * Copied from the context's "endcard_type" when it is an Integer; the nav click event reports
     * 0 as "video", 1 as "endcard1" and anything else as "endcard2".
     */
    public int endcardType;
    
    public final ComponentStyler styleResolver = new ComponentStyler();
    public final EndCardCtaPopupController adClickHandler = new EndCardCtaPopupController();
    /**
     * Per-view style results from resolveMiniStyles, keyed by names such as "endcard_cta_view"; a
     * ComponentStyle whose clickable is 0 turns off the matching click handling.
     */
    public final HashMap styleMap = new HashMap<>();

    public EndCardNavController(AdActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs the mini card, style model and response; orientation follows the same ort 2 rule as
     * the resolver. Missing inputs or any exception give an empty map, which leaves every area
     * clickable.
     */
    public final Map resolveMiniStyles() {
        try {
            if (this.miniCardView != null && this.styleModel != null && this.adResponse != null) {
                Orientation orientation = this.adResponse.getOrt() == 2 ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
                ComponentStyler resolver = this.styleResolver;
                View view = this.miniCardView;
                StyleConfig style = this.styleModel;
                resolver.getClass();
                return resolver.applyStyles(view, null, style, orientation, Collections.EMPTY_SET);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavController] applyMiniTemplateStyle Failed: ", e));
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * Runs only while the mini card is showing, so repeat taps do nothing. Cancelling both
     * runnables stops a pending nav or close button from fading in after the card is gone.
     */
    public final void onCloseClick(View closeView) {
        if (!this.miniCardVisible) {
            return;
        }
        this.miniCardVisible = false;
        this.mainHandler.removeCallbacks(this.showNavRunnable);
        this.mainHandler.removeCallbacks(this.showCloseRunnable);
        if (this.miniCardView != null) {
            this.miniCardView.setVisibility(8);
        }
        View view = this.miniCloseButton;
        if (view != null) {
            view.setVisibility(8);
            this.miniCloseButton.setAlpha(0.0f);
        }
        // The nav button is hidden here only when a valid nav spec is still set.
        if (this.navButtonRoot != null && this.navConfig != null && this.navConfig.isValidType()) {
            this.navButtonRoot.setVisibility(8);
        }
        BaseFullscreenContainer baseFullscreenContainer = this.fullscreenContainer;
        if (baseFullscreenContainer != null) {
            ImageView imageView = baseFullscreenContainer.closeButton;
            // Closing is delegated to the fullscreen container's own close button, and only when
            // that container is an EndCardContainer; callOnClick fires its listener even though
            // initialize hid the button.
            if (imageView != null && (baseFullscreenContainer instanceof EndCardContainer)) {
                imageView.callOnClick();
            }
        }
    }

    /**
     * Ignored once reset has cleared navConfig or when the spec type is invalid.
     */
    public final void onNavButtonClick(View view, float x, float y) {
        if (this.navConfig == null || !this.navConfig.isValidType()) {
            return;
        }

        if (this.navCallback != null) {
            // The nav callback is told first, before the button hides and before either branch
            // runs.
            this.navCallback.onNavigate();
        }

        if (this.navButtonRoot != null) {
            this.navButtonRoot.setVisibility(8);
        }

        // Type 2 with a complete body opens the mini card; otherwise the tap point goes straight
        // to the listener's onClick, e.g. a tap at (540, 1600) becomes onClick(540, 1600).
        if (this.navConfig.type == 2 && this.adResponse != null && EndCardNavConfigResolver.isBodyComplete(this.adResponse.getJsonBody())) {
            showMiniEndCard();
        } else if (this.endCardListener != null) {
            this.endCardListener.onClick(x, y);
        }

        TrackManager trackManager = TrackManager.getInstance();
        // Example: endcardType 1 and spec type 2 post nav_click with click_endcard "endcard1" and
        // nav_button_enable 2.
        TrackEventData trackEvent = new TrackEventData(this.flowContext, "nav_click")
                .addParam("click_endcard", this.endcardType == 0 ? "video" : this.endcardType == 1 ? "endcard1" : "endcard2")
                .addExtra("nav_button_enable", this.navConfig.type);
        trackManager.postEvent(trackEvent);
    }

    public final void bindClickArea(View view, Runnable action) {
        if (view == null || action == null) {
            return;
        }
        // Touch告诉adClickHandler气泡该锚在哪
        view.setOnTouchListener((tv, event) -> {
            if (event.getActionMasked() == 0) {
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
            }
            return false;
        });
        // CTA区域走命中判定+气泡，未弹出气泡则走回调
        view.setOnClickListener(v -> onAdAreaClick("endcard_cta_view", action, v));
    }

    /**
     * Landscape ads (ort 2) use the land layout. The card is inflated without attaching, then
     * added to fill the container, and starts hidden until showMiniEndCard.
     */
    public final void bindMiniCardView(ViewGroup container) {
        try {
            View cardLayout;
            if (this.adResponse != null && this.adResponse.getOrt() == 2) {
                cardLayout = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.mini_endcard_land_space_layout, container, false);
            } else {
                cardLayout = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.mini_endcard_layout, container, false);
            }
            this.miniCardView = cardLayout;
            if (this.miniCardView == null) {
                return;
            }
            this.miniCardView.setVisibility(8);
            this.miniCloseButton = this.miniCardView.findViewById(R.id.endcard_min_close);
            View view1 = this.miniCloseButton;
            if (view1 != null) {
                view1.setVisibility(8);
                // Alpha 0 lets the delayed fade-in in showMiniCloseButton start from fully
                // transparent.
                this.miniCloseButton.setAlpha(0.0f);
                this.miniCloseButton.setOnClickListener(this::onCloseClick);
            }
            container.addView(this.miniCardView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavController] bindMiniCardView Failed: ", e));
        }
    }

    /**
     * Does nothing unless the view, a non-empty source, the container callback, the container and
     * the activity are all present, so after reset every call is skipped. The download is
     * requested through the container callback and the result goes to an ActivityImageCallback
     * bound to this activity and view.
     */
    public final void fillImage(ImageView view, String source) {
        try {
            if (view == null || TextUtils.isEmpty(source) ||
                    this.containerCallback == null || this.container == null || this.activity == null) {
                return;
            }

            HashMap params = new HashMap<>();
            params.put("file_url", source);
            ApiCallConfig config = new ApiCallConfig("@{Storage.downloadFile()}", true);
            config.params = params;
            this.containerCallback.requestApi(config, new ActivityImageCallback(this.activity, view));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavController] fillImage Failed: ", e));
        }
    }

    /**
     * 初始化导航按钮和迷你卡片
     */
    public final void initialize(ComponentContext componentContext, FrameLayout container, EndCardTemplateSpec navConfig, AdResponse response, BaseFullscreenContainer.ContainerCallback containerCallback, EndCardEventListener listener, BaseFullscreenContainer fullscreenContainer, EndCardNavCallback navCallback, StyleConfig styleConfig) {
        // Clears the previous run first, so views, timers, styles and the popup handler from an
        // earlier ad are dropped before new state is stored. componentContext and navConfig must
        // be non-null, since both are dereferenced here without checks.
        reset();
        this.flowContext = componentContext;
        this.activity = (AdActivity) componentContext.get("activity");
        this.navConfig = navConfig;
        this.container = container;
        this.adResponse = response;
        this.containerCallback = containerCallback;
        this.endCardListener = listener;
        this.miniCardVisible = false;
        this.fullscreenContainer = fullscreenContainer;
        this.navCallback = navCallback;
        this.styleModel = styleConfig;

        // Any early return leaves the collaborators stored but binds no views and schedules
        // nothing: no container, an invalid spec type, no response, or a type 2 spec whose body
        // lacks title, image or icon.
        if (container == null || !navConfig.isValidType() || response == null ||
                (navConfig.type == 2 && !EndCardNavConfigResolver.isBodyComplete(response.getJsonBody()))) {
            return;
        }
        if (EndCardNavConfigResolver.isNavHiddenByWidgetStyle(EndCardNavConfigResolver.resolveNavStyle(styleConfig, response))) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNavController] nav disabled by widget_style.nav.visibility=0");
            return;
        }
        if (navConfig.type == 2) {
            // The name is read back by showMiniEndCard for the show event and removed from the
            // context by reset.
            componentContext.put("endcard_name", "mini_endcard");
        }
        if (fullscreenContainer != null && fullscreenContainer.closeButton != null) {
            // The container's close button stays hidden while the nav flow runs; onCloseClick
            // later triggers it by callOnClick.
            fullscreenContainer.closeButton.setVisibility(8);
        }

        Object endcardTypeObj = componentContext.get("endcard_type");
        if (endcardTypeObj instanceof Integer) {
            this.endcardType = (Integer) endcardTypeObj;
        }

        // The nav button must be bound before the delay is scheduled, because showNavButton
        // returns early on a null navButtonRoot.
        bindNavButton(container);
        bindMiniCardView(container);
        int navDelay = navConfig.minShowSeconds;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat(navDelay, "scheduleNavButtonShow  delay "));
        this.mainHandler.removeCallbacks(showNavRunnable);
        if (this.navButtonRoot != null) {
            this.navButtonRoot.setVisibility(8);
            this.navButtonRoot.setAlpha(0.0f);
        }
        // Negative delays clamp to 0, e.g. minShowSeconds 5 gives 5000 ms and -3 gives 0, which
        // still posts the show to a later main-loop pass.
        long navDelayMs = Math.max(0, navDelay) * 1000L;
        this.mainHandler.postDelayed(showNavRunnable, navDelayMs);
        adClickHandler.init(this.activity, componentContext, response, styleConfig);
    }

    /**
     * 重置状态，释放资源
     */
    public final void reset() {
        // The name is removed from the old context before flowContext is nulled below; on first
        // use flowContext is still null, so this is skipped.
        if (this.flowContext != null) {
            this.flowContext.remove("endcard_name");
        }
        this.mainHandler.removeCallbacks(this.showNavRunnable);
        this.mainHandler.removeCallbacks(this.showCloseRunnable);
        this.styleResolver.clear();

        this.adClickHandler.release();
        this.styleMap.clear();

        this.styleModel = null;

        if (this.navButtonRoot != null) {
            this.navButtonRoot.setVisibility(8);
            this.navButtonRoot.setAlpha(0.0f);
        }

        // Detaches the inflated mini card so a following initialize can add a new one without
        // stacking old cards in the container.
        if (this.miniCardView != null && this.miniCardView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.miniCardView.getParent()).removeView(this.miniCardView);
        }

        this.navButtonRoot = null;
        this.miniCardView = null;
        this.miniCloseButton = null;
        this.headerText = null;
        this.titleText = null;
        this.iconView = null;
        this.ctaImageView = null;
        this.ctaView = null;
        this.ctaButton = null;
        this.ratingText = null;

        this.navConfig = null;
        this.adResponse = null;
        this.endCardListener = null;
        this.containerCallback = null;
        this.miniCardVisible = false;
        this.fullscreenContainer = null;
        this.navCallback = null;

        this.flowContext = null;
        this.activity = null;
    }

    /**
     * The decision reads styleMap as filled by showMiniEndCard, so clickable flags come from the
     * mini card's resolved styles; a null key always passes. Errors from the popup or from the
     * action are logged, not thrown.
     */
    public final void onAdAreaClick(String styleKey, Runnable defaultAction, View view) {
        boolean shouldHandle = true;
        try {
            // 样式开关存在且为0时不处理
            if (styleKey != null) {
                int i = 1;
                if (styleMap != null) {
                    ComponentStyle castStyleSpec = (ComponentStyle) styleMap.get(styleKey);
                    if (castStyleSpec != null && castStyleSpec.clickable != null && castStyleSpec.clickable.intValue() == 0) {
                        i = 0;
                    }
                }
                if (i == 0) {
                    shouldHandle = false;
                }
            }
            if (!shouldHandle) {
                return;
            }
            // 气泡弹出成功则由气泡承接点击；否则走默认回调
            if (!adClickHandler.show(touchRawX, touchRawY, defaultAction)) {
                defaultAction.run();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavController] bindMiniAdAreaClick onClick Failed: ", e));
        }
    }

    /**
     * 绑定组装data的View
     */
    public final void assembleData() {
        // Each view is set only when it was found and the value is non-empty, so missing fields
        // keep the layout's defaults, except the header, which is hidden when there is no
        // description.
        try {
            if (this.adResponse != null) {
                AdJsonBody body = this.adResponse.getJsonBody();
                if (body != null) {
                    String title = body.getTitle();
                    if (this.titleText != null && !TextUtils.isEmpty(title)) {
                        this.titleText.setText(title);
                    }

                    String desc = body.getDescription();
                    if (this.headerText != null && !TextUtils.isEmpty(desc)) {
                        this.headerText.setText(desc);
                        this.headerText.setVisibility(View.VISIBLE);
                    } else if (this.headerText != null) {
                        this.headerText.setVisibility(View.GONE);
                    }

                    if (this.iconView != null) {
                        this.iconView.setCornerRadius(4);
                        // fillImage skips a null or empty icon URL, so no download is requested
                        // for it.
                        fillImage(this.iconView, body.getIconUrl());
                    }

                    String imageUrl = body.getImageUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (this.ctaImageView != null) {
                            this.ctaImageView.setCornerRadius(4);
                            fillImage(this.ctaImageView, imageUrl);
                        }
                    }

                    // The CTA text is set last; both branches return, so the icon-hiding step
                    // below runs only when the body is null.
                    String cta = body.getCtaText();
                    if (this.ctaButton != null && !TextUtils.isEmpty(cta)) {
                        this.ctaButton.setText(cta);
                        return;
                    }
                    return;
                }
                // 无广告数据时隐藏图标
                if (this.iconView != null) {
                    this.iconView.setVisibility(View.GONE);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavController] assembleData Failed: ", e));
        }
    }

    public final void bindNavButton(ViewGroup container) {
        try {
            // Looks first inside the given container, then in the whole window tree reached from
            // the fullscreen close button, since the button may sit outside the container. If
            // neither has it, only a log entry remains and the nav flow has nothing to show.
            this.navButtonRoot = container.findViewById(R.id.endcard_nav_button_root);
            if (this.navButtonRoot == null && this.fullscreenContainer != null &&
                    this.fullscreenContainer.closeButton != null) {
                View rootView = this.fullscreenContainer.closeButton.getRootView();
                if (rootView != null) {
                    this.navButtonRoot = rootView.findViewById(R.id.endcard_nav_button_root);
                }
            }
            if (this.navButtonRoot == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCardNavController] bindNavButton: endcard_nav_button_root not found in layout");
                return;
            }
            this.navButtonRoot.setVisibility(8);
            this.navButtonRoot.setAlpha(0.0f);
            if (this.navButtonRoot != null) {
                TextView text = this.navButtonRoot.findViewById(R.id.endcard_nav_button_text);
                if (text != null) {
                    // An empty or missing label hides the text view instead of showing a blank
                    // label.
                    String label = this.navConfig != null ? this.navConfig.label : "";
                    if (TextUtils.isEmpty(label)) {
                        text.setVisibility(8);
                        text.setText("");
                    } else {
                        text.setText(label);
                        text.setVisibility(0);
                    }
                }
            }
            // AdViewUtils passes the touch coordinates to onNavButtonClick, which forwards them to
            // the listener.
            AdViewUtils.bindTouchListener(this.navButtonRoot, this::onNavButtonClick);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavController] bindNavButton Failed: ", e));
        }
    }

    /** 隐藏导航按钮 */
    public final void hideNavButton() {
        // Cancels a pending show as well, so the button cannot fade in after being hidden.
        this.mainHandler.removeCallbacks(this.showNavRunnable);
        if (this.navButtonRoot != null) {
            this.navButtonRoot.setVisibility(8);
            this.navButtonRoot.setAlpha(0.0f);
        }
    }

    public final void showNavButton() {
        // Skipped while the mini card is up, so a delayed run cannot place the nav button over it.
        if (this.navButtonRoot == null || this.miniCardVisible) {
            return;
        }
        this.navButtonRoot.bringToFront();
        if (this.navButtonRoot != null) {
            this.navButtonRoot.setVisibility(View.VISIBLE);
            // Fades from 0 to 1 over 300 ms; the earlier alpha of 0 keeps the first frame from
            // flashing fully opaque.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.navButtonRoot, View.ALPHA, 0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.start();
        }
    }

    public final void showMiniCloseButton() {
        // Skipped once the card is closed, so a late run neither shows the button nor posts
        // close_button_show.
        if (this.miniCloseButton == null || !this.miniCardVisible) {
            return;
        }
        this.miniCloseButton.bringToFront();
        if (this.miniCloseButton != null) {
            this.miniCloseButton.setVisibility(View.VISIBLE);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.miniCloseButton, View.ALPHA, 0f, 1f);
            fadeIn.setDuration(300);
            fadeIn.start();
        }
        TrackManager trackManager = TrackManager.getInstance();
        TrackEventData closeEvent = new TrackEventData(this.flowContext, "close_button_show")
                .addParam("endcard_name", "mini_endcard");
        trackManager.postEvent(closeEvent);
    }

    /**
     * Reached from onNavButtonClick for type 2 specs. Views are looked up in the inflated card on
     * each show, and the order matters: data first, then styles into styleMap, then click bindings
     * that read styleMap.
     */
    public final void showMiniEndCard() {
        EndCardTemplateSpec config = this.navConfig;
        if (this.miniCardView == null || this.adResponse == null || config == null) {
            return;
        }
        try {
            AdJsonBody body = this.adResponse.getJsonBody();
            if (body == null) {
                return;
            }
            this.headerText = this.miniCardView.findViewById(R.id.endcard_min_header_text);
            this.titleText = this.miniCardView.findViewById(R.id.endcard_min_title);
            this.iconView = this.miniCardView.findViewById(R.id.endcard_min_icon);
            this.ctaImageView = this.miniCardView.findViewById(R.id.cta_img);
            this.ctaView = this.miniCardView.findViewById(R.id.endcard_cta_view);
            this.adIconView = this.miniCardView.findViewById(R.id.ed_ad_icon);
            this.ctaButton = this.miniCardView.findViewById(R.id.endcard_cta_button);
            this.ratingText = this.miniCardView.findViewById(R.id.endcard_min_rating_text);

            Double rating = body.getAppRating();
            // NaN ratings are skipped; e.g. 4.5 is shown as "4.5".
            if (this.ratingText != null && rating != null && !Double.isNaN(rating.doubleValue())) {
                this.ratingText.setText(String.valueOf(rating));
            }

            assembleData();
            this.styleMap.clear();
            this.styleMap.putAll(resolveMiniStyles());

            // 绑定CTA区域点击（走气泡+回调）
            bindClickArea(this.ctaView, () -> {
                if (this.endCardListener != null) {
                    this.endCardListener.onSecondaryClick(this.touchRawX, this.touchRawY);
                }
            });

            // The CTA button bypasses the popup: it gets a touch listener only when its style is
            // not clickable 0, and reports its own touch point.
            if (this.ctaButton != null) {
                boolean hit = true;
                if (this.styleMap != null) {
                    ComponentStyle s = (ComponentStyle) this.styleMap.get("endcard_cta_button");
                    if (s != null && s.clickable != null && s.clickable.intValue() == 0) {
                        hit = false;
                    }
                }
                if (hit) {
                    AdViewUtils.bindTouchListener(this.ctaButton, (v, x, y) -> {
                        if (this.endCardListener != null) {
                            this.endCardListener.onSecondaryClick(x, y);
                        }
                    });
                }
            }

            if (this.adIconView != null) {
                this.adIconView.setOnClickListener(brandView -> {
                    if (this.endCardListener != null) {
                        this.endCardListener.onBrandClick();
                    }
                });
            }

            // Set before the close timer is posted, because showMiniCloseButton returns early
            // unless it is true.
            this.miniCardVisible = true;

            if (this.navButtonRoot != null) {
                this.navButtonRoot.setVisibility(8);
            }
            this.miniCardView.setVisibility(0);
            this.miniCardView.bringToFront();

            int closeDelay = config.closeSeconds;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "last close delay " + closeDelay);
            this.mainHandler.removeCallbacks(this.showCloseRunnable);
            if (this.miniCloseButton != null) {
                this.miniCloseButton.setVisibility(View.GONE);
                this.miniCloseButton.setAlpha(0.0f);
            }
            // closeSeconds 3 gives 3000 ms; negative values clamp to 0.
            long closeDelayMs = Math.max(0, closeDelay) * 1000L;
            this.mainHandler.postDelayed(this.showCloseRunnable, closeDelayMs);

            // flowContext must be non-null here; the elapsedRealtime stamp is monotonic, unlike
            // the wall-clock endcard_show_time sent with the event.
            this.flowContext.put("endcard_mini_show", SystemClock.elapsedRealtime());
            TrackManager trackManager = TrackManager.getInstance();
            TrackEventData showEvent = new TrackEventData(this.flowContext, "endcard_show");
            showEvent.addParam("endcard_show_time", System.currentTimeMillis());
            showEvent.addParam("endcard_name", this.flowContext.get("endcard_name"));
            trackManager.postEvent(showEvent);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [EndCardNavigationController] showMiniEndCard Failed: ", e));
        }
    }
}
