/*
 * Runs one video ad in a banner, native or fullscreen container, from container setup through
 * playback to close and teardown. The constructor picks the first init strategy that accepts the
 * container and wires click, CTA, hybrid-bridge, viewability and activity-lifecycle listeners.
 * startPlay then hands off to a per-format start method, and each of those asks the flow executor
 * to prepare a player. Player callbacks come back through handleVideoPlay, handleVideoPause,
 * updateCountdown, resolveVideoDuration and onVideoCompleted. These keep the countdown, reward and
 * close state in countdownState, which refreshOverlayState pushes to the container. Atomic flags
 * make first-frame reporting, completion handling and final completion each run at most once, and
 * most methods catch and log their own exceptions instead of throwing.
 */
package com.vallania.sdk.flow.components.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.nativead.NativeAd;
import com.vallania.sdk.ads.nativead.VideoLifecycleCallbacks;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.BaseBroadcastReceiver;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.banner.AdFormat;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.endcard.BaseEndCardPresenter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AdTypeSettingManager;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingManager;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.common.util.ShowFailedHelper;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.base.common.webview.InnerWebViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.base.network.bean.HybridTemplateConfig;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoEvent;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.api.ApiProvider;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.api.VideoPlayerApiProvider;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;
import com.vallania.sdk.flow.components.BaseBannerContainer;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.endcard.EndCardNavCallback;
import com.vallania.sdk.flow.components.endcard.EndCardNavConfigResolver;
import com.vallania.sdk.flow.components.endcard.EndCardNavController;
import com.vallania.sdk.flow.components.endcard.EndCardTemplateSpec;
import com.vallania.sdk.flow.components.helper.ActivityFinishHelper;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.helper.ClickResultCallback;
import com.vallania.sdk.flow.components.helper.BannerCloseHelper;
import com.vallania.sdk.flow.components.helper.DisclaimerHelper;
import com.vallania.sdk.flow.components.helper.VideoStuckMonitor;
import com.vallania.sdk.flow.components.helper.VideoVisibilityPresenter;
import com.vallania.sdk.flow.components.video.popup.PopupController;
import com.vallania.sdk.flow.components.video.popup.CtaInstallPopupOverlay;
import com.vallania.sdk.flow.components.video.quartile.QuartileCoordinator;
import com.vallania.sdk.flow.components.video.quartile.QuartileDispatcher;
import com.vallania.sdk.flow.components.video.strategy.BannerVideoInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.ContainerInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.FullscreenInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.HybridInitStrategy;
import com.vallania.sdk.flow.components.video.strategy.NativeInitStrategy;
import com.vallania.sdk.flow.components.video.template.BaseTemplateLayer;
import com.vallania.sdk.flow.components.video.template.Template1210Layer;
import com.vallania.sdk.flow.components.video.template.TemplateLayer;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridAdPolicy;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridBridgeBinder;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridSceneType;
import com.vallania.sdk.flow.components.video.template.hybrid.WebOnlyPlaybackController;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.RewardResult;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.inlineinstall.InlineInstallAutoOpener;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Presenter for one video ad, and the activity-lifecycle listener for it, so fullscreen activity
 * events can pause, resume and release playback. Its state lives in public mutable fields because
 * helper objects built here (PresenterRef, the listeners and handlers) read and write them
 * directly. Almost everything runs on the main thread: callbacks post to a main-looper handler,
 * and only the once-only flags are atomic.
 */
public final class VideoPlayPresenter implements AdActivityLifecycleReceiver.Listener {
    /**
     * Set by grantReward. While false, assembleReward keeps updating the reward text and
     * doExitConfirm may offer the exit confirmation. Once true, closing goes straight to
     * doAdCloseGeneral.
     */
    public boolean rewardGranted;
    /**
     * Keeps the reward metric to one report per presenter, even if grantReward runs again after
     * rewardGranted is reset.
     */
    public boolean rewardTracked;
    /**
     * Created lazily by handleVideoPlay, and only for rewarded or interstitial video with a
     * positive stuck timeout. handleVideoPause pauses it and later play events resume it.
     */
    public VideoStuckMonitor stuckMonitor;
    /**
     * Raised each time the native exit confirmation is shown. onResumed only auto-resumes playback
     * while this is zero or less, so an open confirmation keeps the video paused.
     */
    public int exitConfirmCount;
    public boolean exitConfirmPending;
    /**
     * navBtnShown stops showNavBtn from running twice. navBtnClicked is set by the button's
     * callback, and when a nav button applies, the close button waits for that click.
     */
    public boolean navBtnShown;
    public boolean navBtnClicked;
    /**
     * Passed unchanged into VideoClickCallback for each click request.
     */
    public long clickTimestamp;
    public long pendingSeekTime;
    public long lastPositionMs;
    /**
     * Player view set from outside this presenter. It is read for pause type, pause and resume,
     * duration and output volume, and may be null before the player exists.
     */
    public BaseVideoView videoView;
    /**
     * Video length in whole seconds. It comes from the ad response at start and is replaced once
     * by the player's real duration in resolveVideoDuration.
     */
    public int videoDurationSec;
    /**
     * Seconds left before the countdown allows closing; zero means it has run out. totalCountdown
     * is the full length that position is subtracted from.
     */
    public int countdown;
    public int totalCountdown;
    /**
     * rewardTime is the watch time in seconds needed for the reward. rewardCountdown is what
     * remains of it, and grantReward fires when it reaches zero.
     */
    public int rewardCountdown;
    public int rewardTime;
    /**
     * Elapsed-realtime stamps of the last play and pause. handleVideoPlay reports their difference
     * as the pause duration when playback resumes.
     */
    public long playStartTime;
    public long pauseStartTime;
    /**
     * Reported in the close, reward, pause, resume and progress metrics.
     */
    public long watchDuration;
    public float completionRate;
    public long actualDuration;
    /**
     * Makes resolveVideoDuration apply the player's real duration only once, on the first callback
     * with a positive duration.
     */
    public boolean durationResolved;
    /**
     * While true, assembleCountdown hides the countdown text. Start and release reset it to false.
     */
    public boolean endCardShown;
    /**
     * Main-looper handler for companion click timeouts. destroy and releasePlayer clear all of its
     * pending callbacks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by handleVideoPause and cleared by handleVideoPlay, which uses it to tell a first start
     * (video_start metric) from a resume (video_resume metric and event).
     */
    public boolean videoPaused = false;
    /**
     * Starts muted. updateMuteState replaces it from the component context result before
     * fullscreen and native playback.
     */
    public boolean isMuted = true;
    public boolean closeButtonShown = false;
    /**
     * Overlay model holding close, countdown and reward visibility and texts. Methods change it,
     * then refreshOverlayState copies it onto the container.
     */
    public final VideoPlayState countdownState = new VideoPlayState();
    /**
     * Taken from the ad response in startPlay. When it is 0, starting banner or native playback
     * and each activity resume call handleFirstFrame directly, and the hybrid controller reports
     * an impression on resume.
     */
    public int impStandard = 1;
    /**
     * Keeps the close_button_show metric to one per presenter, however many times showCloseButton
     * runs.
     */
    public boolean closeTracked = false;
    /**
     * Last whole second handled by updateCountdown. It starts at -1 so the first progress tick,
     * even at second 0, counts as a new second.
     */
    public long lastCountdownSec = -1L;
    public final AtomicBoolean stuckFlag = new AtomicBoolean(false);
    /**
     * completionStarted lets onVideoCompleted run once, and doExitConfirm uses it to decide
     * whether a close is a skip. deferredComplete lets completeNow run once and also blocks a
     * later onVideoCompleted.
     */
    public final AtomicBoolean completionStarted = new AtomicBoolean(false);
    public final AtomicBoolean deferredComplete = new AtomicBoolean(false);
    /**
     * True while completion is held back until an expanded inner web view closes. completeNow and
     * destroy clear it.
     */
    public boolean deferredComplete2 = false;
    /**
     * Elapsed-realtime stamp used to ignore a second exit request within 200 ms.
     */
    public long lastEventTime = 0L;
    /**
     * Wall-clock stamp used to ignore companion clicks less than 1000 ms apart.
     */
    public long lastCompanionClickTime = 0L;
    /**
     * Companion index waiting for its timeout fallback, or -1 when none is pending.
     * companionRunnables maps each index to its scheduled timeout so a repeat click can cancel the
     * older one.
     */
    public int pendingCompanionIndex = -1;
    public final HashMap<Integer, Runnable> companionRunnables = new HashMap<>();
    /**
     * Set after the first successful monitor start. Later play events then resume the existing
     * monitor instead of starting a new one.
     */
    public boolean stuckMonitorStarted = false;
    /**
     * Guards handleFirstFrame so the impression side effects happen once. While it is false,
     * closing finishes the activity instead of completing the flow.
     */
    public final AtomicBoolean firstFrameReported = new AtomicBoolean(false);
    public final VideoContainer container;
    public final ComponentContext context;
    public final AdResponse adResponse;
    /**
     * True for hybrid-template ads. The native player is then never prepared, native pause and
     * resume are skipped, and hybridController handles playback state.
     */
    public final boolean webOnly;
    public boolean standardVideo;
    /**
     * Created only for webOnly ads; null otherwise, which is how the methods here tell hybrid
     * playback apart.
     */
    public final WebOnlyPlaybackController hybridController;
    /**
     * Receives named ApiParams requests (prepare_player, video_event, release_player and others)
     * and the final onComplete. Most actions are skipped when it is null.
     */
    public final MainThreadCallback eventExecutor;
    /**
     * Sent as the "config" entry with every executor request.
     */
    public final JSONObject config;
    public final QuartileCoordinator quartileTracker;
    public final long containerId;
    /**
     * Owns the disclaimer popup that dismissDisclaimerPopup closes on stop and release.
     */
    public final DisclaimerHelper popupHelper;
    /**
     * Publisher video callbacks, read from a NativeAd found under "native_ad" in the context. Each
     * call is wrapped so a failing callback cannot break playback.
     */
    public VideoLifecycleCallbacks lifecycleCallbacks;
    public AdActivityLifecycleReceiver lifecycleReceiver;
    public VideoHybridHost bridgeHost;
    /**
     * Set only for banner video with the banner visibility check on, or for native video; null
     * otherwise.
     */
    public final VideoVisibilityPresenter viewabilityMonitor;

    /**
     * Builds the presenter and wires it into the container. The strategy choice is the only step
     * that fails the constructor: if no strategy accepts the container, an
     * IllegalArgumentException is thrown. The other wiring steps log their own failures and
     * continue, so a half-wired presenter can still be returned.
     */
    public VideoPlayPresenter(VideoContainer container, ComponentContext context, AdResponse adResponse,
            MainThreadCallback executor, JSONObject config, long containerId) throws Exception {
        this.container = container;
        this.context = context;
        this.adResponse = adResponse;
        // The hybrid check sets webOnly. standardVideo is true only for ads that are neither
        // hybrid nor allowed a native fallback.
        boolean isHybrid = HybridAdPolicy.isHybridTemplate(adResponse);
        this.webOnly = isHybrid;
        this.standardVideo = !isHybrid && !HybridAdPolicy.allowsNativeFallback(adResponse);
        ContainerInitStrategy strategy = null;
        this.hybridController = isHybrid ? new WebOnlyPlaybackController(new PresenterRef(this)) : null;
        this.eventExecutor = executor;
        this.config = config;
        // Quartile events go out through the executor. The coordinator's backfill mode and delay
        // come from the hybrid template config when there is one.
        QuartileDispatcher dispatcher = new QuartileDispatcher(context, executor, config);
        HybridTemplate template;
        if (adResponse == null) {
            template = null;
        } else {
            template = adResponse.getHybridTemplate();
        }
        HybridTemplateConfig templateConfig;
        int mode;
        long delayTime;
        // Backfill modes outside 1..3 become 0, and a non-positive delay becomes 300 ms. For
        // example, mode 5 with delay 0 gives mode 0 and 300 ms, while mode 2 with delay 500 is
        // kept as is. Without a template config, mode 0 and 300 ms are used.
        if (template != null && (templateConfig = template.config) != null) {
            mode = templateConfig.videoEventBackfill;
            if (mode < 1 || mode > 3) {
                mode = 0;
            }
            int delayMs = templateConfig.videoEventBackfillDelay;
            delayTime = delayMs <= 0 ? 300 : delayMs;
        } else {
            delayTime = 300L;
            mode = 0;
        }
        this.quartileTracker = new QuartileCoordinator(dispatcher, mode, delayTime);
        this.containerId = containerId;
        try {
            // Gives fullscreen containers a template callback and banner containers a bridge
            // callback, both routed back to this presenter. A container can be both types, in
            // which case it gets both.
            if (container instanceof BaseFullscreenContainer) {
                ((BaseFullscreenContainer) container).callback = new TemplateCallback(this, container);
            }
            if (container instanceof BaseBannerContainer) {
                ((BaseBannerContainer) container).callback = new BannerContainerBridge(this);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] setupContainerCallbacks Failed: ", e));
        }
        // The fullscreen container keeps the component context for its own use.
        if (container instanceof FullscreenVideoContainer) {
            ((FullscreenVideoContainer) container).adContext = context;
        }
        // Strategies are tried in this order and the first whose canHandle accepts the container
        // wins, so the hybrid strategy takes priority over the banner, native and fullscreen ones.
        ArrayList<ContainerInitStrategy> strategies = new ArrayList<>();
        strategies.add(new HybridInitStrategy(adResponse, context));
        strategies.add(new BannerVideoInitStrategy(adResponse, context));
        strategies.add(new NativeInitStrategy(adResponse, context));
        strategies.add(new FullscreenInitStrategy(adResponse));
        for (ContainerInitStrategy s : strategies) {
            if (s != null && s.canHandle(container)) {
                strategy = s;
                break;
            }
        }
        if (strategy == null) {
            throw new IllegalArgumentException("No strategy found for container: " + container.getClass().getSimpleName());
        }
        // Strategy setup runs before the ad view is read below, so the disclaimer attaches to the
        // view the strategy prepared.
        strategy.initialize(container);
        View adView = container.getAdView();
        popupHelper = new DisclaimerHelper();
        popupHelper.initDisclaimer(adResponse, adView, container);
        if (context != null) {
            try {
                // A failed lookup or a NativeAd without a media controller leaves
                // lifecycleCallbacks null, and the error is ignored.
                Object nativeAdObj = context.get("native_ad");
                if (nativeAdObj instanceof NativeAd) {
                    lifecycleCallbacks = ((NativeAd) nativeAdObj).getMediaContent().getVideoController().getVideoLifecycleCallbacks();
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // For native (non-hybrid) playback, stores the close, CTA and volume views in the
            // context under closeView, ctaView and volumeView, so other components can find them.
            // Any view that is absent is not stored.
            if (!webOnly && this.adResponse != null) {
                IAdContainer adContainer = this.container;
                if (adContainer != null && this.context != null) {
                    ImageView closeView = adContainer.getCloseButton();
                    if (closeView != null) {
                        this.context.put("closeView", closeView);
                    }
                    View ctaView = this.container.getTopView();
                    if (ctaView != null) {
                        this.context.put("ctaView", ctaView);
                    }
                    View sound = this.container.getVolumeView();
                    if (sound != null) {
                        this.context.put("volumeView", sound);
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] initOMFriendlyView Failed: ", e));
        }
        try {
            VideoContainer current = this.container;
            // Only fullscreen containers register for activity lifecycle broadcasts, keyed by
            // containerId. If there is no application context, no receiver is registered.
            if (current != null && current instanceof FullscreenVideoContainer) {
                Context appContext = SdkContextHolder.getInstance().getContext();
                if (appContext != null) {
                    AdActivityLifecycleReceiver receiver = new AdActivityLifecycleReceiver(this.containerId, this);
                    lifecycleReceiver = receiver;
                    receiver.register(receiver, appContext);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerVideoComponent] registerLifecycleReceiver Failed: ", e));
        }
        try {
            // Container buttons report to VideoActionHandler, and the CTA popup reports to
            // CtaPopupHandler; both hold this presenter.
            container.setActionListener(new VideoActionHandler(this, container));
            container.setCtaListener(new CtaPopupHandler(this));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] setupClickListeners Failed: ", e));
        }
        try {
            // When the fullscreen template can bind a hybrid bridge, a VideoHybridHost is created,
            // kept in bridgeHost and bound. Play, pause, completion and page lifecycle events are
            // then forwarded to it.
            if (container instanceof FullscreenVideoContainer) {
                BaseTemplateLayer layer = ((FullscreenVideoContainer) container).template;
                if (layer instanceof HybridBridgeBinder) {
                    VideoHybridHost bridge = bridgeHost = new VideoHybridHost(this, container, this.context, this.adResponse);
                    ((HybridBridgeBinder) layer).bind(bridge);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] wireHybridNativeHost Failed: ", e));
        }
        VideoVisibilityPresenter visibility = null;
        try {
            if (this.container != null) {
                AdResponse response = this.adResponse;
                // Viewability is watched for banner video only when the banner visibility check
                // setting is non-zero, and for native video always. Failures are ignored, which
                // leaves the monitor null.
                if (response != null && (response.isBannerVideoAdType()
                        && AdTypeSettingHolder.INSTANCE.getBannerSetting().bannerVisibilityCheck != 0
                        || this.adResponse.isNativeVideoType())) {
                    visibility = new VideoVisibilityPresenter(this.container.getAdView(), new VideoStartTracker(this));
                }
            }
        } catch (Exception ignored) {
        }
        this.viewabilityMonitor = visibility;
    }

    /**
     * Builds the reward countdown label. It returns an empty string when there is no application
     * context. A non-empty server format is applied with the seconds value, for example "%ds" with
     * 12 gives "12s". An empty format, or one that throws while formatting, falls back to the SDK
     * string resource.
     */
    public static String formatRewardTime(int seconds) {
        Context ctx = SdkContextHolder.getInstance().getContext();
        if (ctx == null) {
            return "";
        }
        try {
            String format = AppSettingHolder.instance.response.rewardTextFormat;
            if (!TextUtils.isEmpty(format)) {
                return String.format(format, Integer.valueOf(seconds));
            }
            return ctx.getString(R.string.vallania_reward_time, Integer.valueOf(seconds));
        } catch (Exception e) {
            return ctx.getString(R.string.vallania_reward_time, Integer.valueOf(seconds));
        }
    }

    /**
     * Banner start. It records the visibility metric first, reports the impression at once when
     * impStandard is 0, then prepares the player and applies the banner close-button config using
     * the main handler.
     */
    public final void startPlayBannerVideo() {
        try {
            trackVisibleMetrics();
            if (impStandard == 0 && eventExecutor != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onFirstFrame!");
                handleFirstFrame();
            }
            initVideoPlayer();
            BannerCloseHelper.applyCloseButtonConfig(context, container, mainHandler);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] startPlayBannerVideo Failed: ", e));
        }
    }

    /**
     * Fullscreen start. It resolves the mute state, sets orientation and mute on the container,
     * and seeds the countdown and reward values from the ad response. These are provisional until
     * resolveVideoDuration sees the real duration.
     */
    public final void startPlayFullScreenVideo() {
        try {
            updateMuteState();
            IAdContainer adContainer = container;
            if (adContainer != null) {
                if (adContainer.isFullscreen()) {
                    if (adResponse != null) {
                        container.setOrientation(adResponse.getOrt());
                    }
                }
                container.setMuted(isMuted);
            }

            if (adResponse != null) {
                countdown = adResponse.getCountdown();
                rewardTime = adResponse.getRewardTime();
                rewardCountdown = rewardTime;

                int vd = adResponse.getVideoDuration();
                videoDurationSec = vd;
                durationResolved = false;
                endCardShown = false;

                int cd = countdown;
                // The configured countdown is used when the video duration is unknown, or when it
                // is positive and no longer than the video; otherwise the video duration is used.
                // For example, duration 30 with countdown 15 gives 15, countdown 0 or 40 gives 30,
                // and duration 0 with countdown 10 gives 10.
                if (vd <= 0 || cd > 0 && cd <= vd) {
                    vd = cd;
                }
                countdown = vd;
                totalCountdown = vd;

                // For native rewarded playback, a reward time that is missing (0 or less) or
                // longer than the video is replaced by the video duration. For example, reward
                // time 0 on a 30 s video gives 30.
                if (adResponse.isRewardAdType() && !webOnly) {
                    if (adResponse.getRewardTime() <= 0 || adResponse.getRewardTime() > videoDurationSec) {
                        rewardTime = videoDurationSec;
                        rewardCountdown = rewardTime;
                    }
                }
            }

            VallaniaLog.logDuration(61);
            initVideoPlayer();
            VallaniaLog.logDuration(62);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] startPlayFullScreenVideo Failed: ", e));
        }
    }

    public final void startPlayNativeVideo() {
        try {
            trackVisibleMetrics();
            if (impStandard == 0 && eventExecutor != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onFirstFrame!");
                handleFirstFrame();
            }
            updateMuteState();

            if (container != null) container.setMuted(isMuted);
            initVideoPlayer();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] startPlayNativeVideo Failed: ", e));
        }
    }

    /**
     * Sends the load and ad-choice view tracking even for webOnly ads, then stops there for them.
     * Otherwise it packs the container layout, mute flag and four presenter-backed listeners into
     * a prepare_player request. Banner video asks for surfaceType 0, and every other format asks
     * for 1.
     */
    public final void initVideoPlayer() {
        trackingViewTrack();
        VallaniaLog.logDuration(64);

        if (webOnly) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] webOnly skip initVideoPlayer");
            return;
        }

        try {
            HashMap<String, Object> params = new HashMap<>();

            if (container != null) {
                params.put("containerView", container.getVideoLayout());
            }
            VallaniaLog.logDuration(65);
            params.put("isMute", isMuted);
            params.put("progressListener", new PresenterProgressListener(this));
            params.put("stateChangeListener", new PresenterStateListener(this));
            params.put("errorListener", new VideoErrorHandler(this));
            params.put("firstFrameListener", new PresenterCallbackAdapter(this));

            if (adResponse != null && adResponse.isBannerVideoAdType()) {
                params.put("surfaceType", 0);
            } else {
                params.put("surfaceType", 1);
            }

            // The video_prepare metric is recorded just before the player is requested, but only
            // when there is an ad response.
            trackVideoPrepare(adResponse);

            if (eventExecutor != null) {
                ApiParams prepareParams = new ApiParams();
                prepareParams.name = "prepare_player";
                prepareParams.params.put("config", config);
                prepareParams.params.put("playerParams", params);
                eventExecutor.onIntermediateState(prepareParams);
            }
            VallaniaLog.logDuration(69);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] initVideoPlayer Failed: ", e));
        }
    }

    /**
     * Always calls the trackAdLoad tracking API. It then asks the executor to fire the ad-choice
     * view tracker, but only when the first icon of the video response has a non-empty
     * view-tracking URL.
     */
    private void trackingViewTrack() {
        TrackingApiProvider.callTrackingApi(context, "trackAdLoad");
        try {
            if (adResponse != null) {
                VideoResponse vr = adResponse.getVideoResponse();
                if (vr != null && vr.getIcon() != null) {
                    Icon[] icons = vr.getIcon();
                    if (icons != null && icons.length > 0
                            && icons[0] != null && !TextUtils.isEmpty(icons[0].getViewTracking())
                            && eventExecutor != null) {
                        ApiParams p = new ApiParams();
                        p.name = "ad_choice_view_track";
                        p.params.put("config", config);
                        eventExecutor.onIntermediateState(p);
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] trackingViewTrack Failed: ", e));
        }
    }

    public final void stopStuckMonitor() {
        try {
            VideoStuckMonitor monitor = stuckMonitor;
            if (monitor != null) {
                monitor.stop();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] stopStuckMonitor Failed: ", e));
        }
    }

    /**
     * Reports view_visible with the time since the context's loadStartTime, plus the banner
     * visibility threshold and duration settings. With a null context the start is 0, so the
     * duration becomes time since boot. A missing loadStartTime throws while unboxing, and the
     * metric is then skipped and logged.
     */
    public final void trackVisibleMetrics() {
        try {
            ComponentContext vc = context;
            long start = vc != null ? ((Long) vc.get("loadStartTime")).longValue() : 0L;
            AdTypeSettingManager settings = AdTypeSettingHolder.INSTANCE;
            double threshold = settings.getBannerSetting().visibilityThreshold;
            long visibleDur = settings.getBannerSetting().visibilityDuration;
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "view_visible")
                            .addParam("duration", Long.valueOf(SystemClock.elapsedRealtime() - start))
                            .addExtra("visibility_threshold", Double.valueOf(threshold))
                            .addExtra("visibility_duration", Long.valueOf(visibleDur)));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] tracVisibleMetrics Failed: ", e));
        }
    }

    /**
     * Detaches the visibility monitor: it drops the presenter link, removes the scroll listener
     * and clears the monitor's pending handler messages. After this, no visibility callback
     * reaches this presenter.
     */
    public final void releaseViewabilityMonitor() {
        try {
            VideoVisibilityPresenter monitor = viewabilityMonitor;
            if (monitor != null) {
                monitor.videoPresenter = null;
                View view = monitor.view;
                if (view != null) {
                    monitor.removeScrollListener(view);
                }
                monitor.handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Activity resume. The hybrid page is told first. Native playback resumes only when it was
     * paused with PauseType.Normal, that is by onPaused, and no exit confirmation has been shown.
     * Exit confirmation pauses with PauseType.Other, which this check leaves paused.
     */
    @Override
    public final void onResumed() {
        VideoHybridHost bridge = bridgeHost;
        if (bridge != null) {
            HybridNotifier notifier = bridge.progressTracker;
            if (notifier != null) {
                notifier.dispatchEvent("onPageResumed", null);
            }
        }
        if (!webOnly && videoPaused && exitConfirmCount <= 0) {
            BaseVideoView view = videoView;
            if (view != null && view.pauseType == PauseType.Normal) {
                view.resume();
            }
        }
        // With impStandard 0, each resume tries to report the impression. handleFirstFrame's
        // once-only flag makes repeats harmless.
        if (eventExecutor != null && impStandard == 0) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onActivityResumed!");
            handleFirstFrame();
        }
        // The hybrid CTA scene resumes unless the install overlay is still on screen, so an open
        // overlay keeps the web video held.
        if (hybridController != null) {
            VideoContainer current = container;
            if (current instanceof FullscreenVideoContainer) {
                CtaInstallPopupOverlay overlay = ((FullscreenVideoContainer) current).popupController.installOverlay;
                if (overlay == null || !overlay.isShowing()) {
                    hybridController.resumeFor(HybridSceneType.CTA_POP);
                }
            }
        }
        WebOnlyPlaybackController controller = hybridController;
        if (controller != null) {
            boolean nonStandard = impStandard == 0;
            // A released controller is left alone. Otherwise it clears its lifecycle pause,
            // reports an impression when impStandard is 0, restarts its progress timer and resumes
            // the lifecycle scene.
            if (!controller.released) {
                controller.lifecyclePaused = false;
                if (nonStandard) {
                    controller.onImpression();
                }
                controller.startProgressTimer();
                controller.resumeFor(HybridSceneType.LIFECYCLE);
            }
        }
    }

    /**
     * Switches a hybrid ad to fallback. It marks the controller, stops its timers, hides the
     * reward label if no reward was granted, and shows the close button. When no impression was
     * reported yet, it also closes or finishes the activity and dispatches onShowError with the
     * given code. That report happens once, guarded by fallbackReported. It does nothing for
     * non-hybrid ads.
     */
    public final void handleTemplateFallback(int code, String message) {
        WebOnlyPlaybackController controller = hybridController;
        if (controller != null) {
            try {
                controller.fallbackActive = true;
                controller.fallbackHandled = true;
                controller.idleTimer.cancel();
                controller.progressTimer.cancel();
                controller.idleTimer.cancel();
                VideoPlayPresenter presenter = controller.adHost.presenter;
                if (!presenter.rewardGranted) {
                    VideoPlayState state = presenter.countdownState;
                    state.rewardVisible = false;
                    state.rewardText = "";
                    presenter.refreshOverlayState();
                }
                PresenterRef host = controller.adHost;
                host.presenter.showCloseButton();
                host.presenter.refreshOverlayState();
                if (!controller.adHost.presenter.firstFrameReported.get() && controller.fallbackReported.compareAndSet(false, true)) {
                    // An empty message is replaced with a default so the error dispatched below
                    // always carries text.
                    if (TextUtils.isEmpty(message)) {
                        message = "hybrid webOnly fallback before impression";
                    }
                    PresenterRef callback = controller.adHost;
                    callback.presenter.showCloseButtonAndFinishActivity();
                    ComponentContext ctx = callback.presenter.context;
                    if (ctx != null && ctx.componentState != null) {
                        ComponentError error = ComponentError.createCustomInternalMsg(code, message);
                        callback.presenter.context.componentState.dispatch("onShowError", error);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [WebOnlyPlaybackController] handleTemplateFallback Failed: ", e));
            }
        }
    }

    /**
     * Used when playback ends while the countdown is still above zero. Passing the larger of the
     * given seconds and totalCountdown as the position makes assembleCountdown reach 0 and, for
     * rewarded ads, lets assembleReward grant the reward. For example, total 30 and duration 28
     * give position 30, so countdown becomes 0.
     */
    public final void settleOfferCountdownAtVideoEnd(long durationSec) {
        if (countdown > 0) {
            long max = Math.max(durationSec, totalCountdown);
            lastCountdownSec = max;
            try {
                assembleCountdown(0L, max);
                if (adResponse != null && adResponse.isRewardAdType()) {
                    assembleReward(max);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter] settleOfferCountdownAtVideoEnd Failed: ", e));
            }
        }
    }

    /**
     * Recomputes countdown from the whole-second position, decides whether the nav button or the
     * close button should appear, and sets the countdown label from remaining. It changes
     * countdownState only; callers must call refreshOverlayState to show the result.
     */
    public final void assembleCountdown(long remaining, long position) {
        try {
            // Example: total 30 at position 12 gives 18. A position at or past the total, or a
            // total of 0, gives 0.
            countdown = (totalCountdown > 0 && position < totalCountdown)
                    ? totalCountdown - (int) position : 0;
            EndCardTemplateSpec navConfig = getNavBtnConfig();
            if (navConfig != null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VideoPlayPresenter] assembleCountdown  shouldShowNavBtn: " + shouldShowNavBtn(navConfig)
                                + " nav_btn_enable :" + navConfig.type + "  nav_btn_delay: :" + navConfig.minShowSeconds
                                + " countdown: " + countdown);
            }
            // When a nav button applies, it is shown once the position reaches its minimum
            // seconds. Close then waits for both a click and the countdown reaching zero. Without
            // a nav button, close shows as soon as the countdown reaches zero.
            if (shouldShowNavBtn(navConfig)) {
                if (!navBtnShown && position >= navConfig.minShowSeconds) {
                    showNavBtn(navConfig);
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VideoPlayPresenter] assembleCountdown isNavBtnShowed :" + navBtnShown
                                + " isNavBtnClicked : " + navBtnClicked);
                if (navBtnClicked && countdown <= 0) {
                    showCloseButton();
                }
            } else if (countdown <= 0) {
                showCloseButton();
            }

            // The "NS" label, for example "18S", is shown only for non-rewarded ads, with time
            // left, and before any end card. All other cases hide it.
            boolean isReward = adResponse != null && adResponse.isRewardAdType();
            if (!isReward && remaining > 0L && !endCardShown) {
                countdownState.countdownVisible = true;
                countdownState.countdownText = remaining + "S";
                return;
            }
            countdownState.countdownVisible = false;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] assembleCountdown Failed: ", e));
        }
    }

    /**
     * Asks the OM SDK provider stored under "om_sdk" to stop treating the given view as a friendly
     * obstruction. A null view or a missing provider does nothing.
     */
    public final void removeCtaPopupOmFriendlyObstruction(View view) {
        if (view != null) {
            try {
                ComponentContext ctx = context;
                if (ctx != null) {
                    OMSDKApiProvider om = (OMSDKApiProvider) ctx.get("om_sdk");
                    if (om != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("view", view);
                        om.execute("removeFriendlyObstruction", params, null, context, true, null);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter] removeCtaPopupOmFriendlyObstruction Failed: ", e));
            }
        }
    }

    /**
     * Reports video_prepare with the media URL and the MIME type FileCache derives from it.
     */
    public final void trackVideoPrepare(AdResponse resp) {
        if (resp == null) return;
        try {
            String videoType = FileCache.getMimeType(resp.getMediaFile());
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "video_prepare")
                            .addParam("video_url", resp.getMediaFile())
                            .addExtra("video_type", videoType));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] trackVideoPrepare Failed: ", e));
        }
    }

    /**
     * Common close path. It stops the hybrid timers, sends the close event, the player release and
     * video_complete to the executor in that order, and records the close metric. After an
     * impression it completes the flow through completeNow, which runs once.
     */
    public final void doAdCloseGeneral(String closeType) {
        try {
            WebOnlyPlaybackController controller = hybridController;
            if (controller != null) {
                controller.released = true;
                controller.progressTimer.cancel();
                controller.idleTimer.cancel();
            }
            if (eventExecutor != null) {
                ApiParams eventParams = new ApiParams();
                eventParams.name = "video_event";
                eventParams.params.put("config", config);
                eventParams.params.put("video_event", VideoEvent.close);
                eventExecutor.onIntermediateState(eventParams);
                ApiParams releaseParams = new ApiParams();
                releaseParams.name = "release_player";
                releaseParams.params.put("config", config);
                eventExecutor.onIntermediateState(releaseParams);
                ApiParams completeParams = new ApiParams();
                completeParams.name = "video_complete";
                completeParams.params.put("config", config);
                eventExecutor.onIntermediateState(completeParams);
            }
            trackCloseMetrics(closeType);
            // Nothing was shown yet: just close the activity
            if (!firstFrameReported.get()) {
                finishActivity();
                return;
            }
            completeNow();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] doAdCloseGeneral Failed: ", e));
        }
    }

    /**
     * Starts the shared ad click handling on the container's placeholder view. AdClickCallback
     * carries the event name and the caller's listener. Nothing happens without an ad response,
     * and any Throwable, not just Exception, is caught and logged.
     */
    public final void handleAdClick(String event, ClickResultCallback listener) {
        try {
            AdResponse response = adResponse;
            if (response == null) {
                return;
            }
            AdViewUtils.handleAdClick(response, container.getPlaceholderView(), new AdClickCallback(this, event, listener));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] handleAdClick, failed: ", t));
        }
    }

    /**
     * Turns a click into an executor request named after the event. The choice-click event is sent
     * with config only. Every other event also carries the activity, the loading flag and a
     * VideoClickCallback labelled by container type.
     */
    public final void trackingClick(String event, boolean withLoading) {
        try {
            if (event.equals("dravivan_choice_click")) {
                if (eventExecutor != null) {
                    ApiParams p = new ApiParams();
                    p.name = event;
                    p.params.put("config", config);
                    eventExecutor.onIntermediateState(p);
                }
            } else if (eventExecutor != null) {
                VideoContainer current = container;
                InnerWebViewHost host = null;
                Activity activity = current != null ? current.getActivity() : null;
                ApiParams p = new ApiParams();
                p.name = event;
                p.params.put("view_context", activity);
                p.params.put("config", config);
                p.params.put("click_with_loading", Boolean.valueOf(withLoading));
                VideoContainer clicked = container;
                p.resultCallback = new VideoClickCallback(context, clicked, adResponse, bridgeHost,
                        clicked instanceof BannerVideoContainer ? "click_banner_video"
                                : clicked instanceof FullscreenVideoContainer ? "click_fullscreen_video"
                                : clicked instanceof NativeVideoContainer ? "click_native_video" : "",
                        clickTimestamp);
                // Only a fullscreen template click attaches the template's inner web view host,
                // and only when that host reports itself available.
                if ("template_click".equals(event)) {
                    VideoContainer fullscreen = container;
                    if (fullscreen instanceof FullscreenVideoContainer) {
                        TemplateLayer layer = ((FullscreenVideoContainer) fullscreen).template;
                        if (layer != null) {
                            host = layer.getWebViewHost();
                        }
                        if (host != null && ((Template1210Layer) host).isAvailable()) {
                            p.params.put("inner_web_view_host", host);
                        }
                    }
                }
                eventExecutor.onIntermediateState(p);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] trackingClick Failed: ", e));
        }
    }

    /**
     * A nav button applies only to hybrid-bridged fullscreen templates. Type 1 always applies, and
     * type 2 applies only when the resolver finds the response body complete. Any other type, or a
     * null config, gives false.
     */
    public final boolean shouldShowNavBtn(EndCardTemplateSpec navConfig) {
        if (navConfig != null) {
            AdResponse response = adResponse;
            boolean isHybrid = response != null && container instanceof FullscreenVideoContainer
                    && ((FullscreenVideoContainer) container).template instanceof HybridBridgeBinder;
            if (isHybrid && response != null
                    && (navConfig.type == 2 && EndCardNavConfigResolver.isBodyComplete(response.getJsonBody())
                    || navConfig.type == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activity destroyed: releases the player first, then asks the executor to destroy the web
     * view when config is present.
     */
    @Override
    public final void onDestroyed() {
        releasePlayer();
        if (eventExecutor != null && config != null) {
            ApiParams p = new ApiParams();
            p.name = "destroy_web_view";
            p.params.put("config", config);
            eventExecutor.onIntermediateState(p);
        }
    }

    /**
     * Clicks within 1000 ms of the previous one are ignored. An index outside the response's
     * companions falls back to a template click. A companion with a click-through URL is clicked
     * at once. Otherwise a timeout is scheduled that sends a template click later.
     */
    public final void handleCompanionClick(int index) {
        try {
            long now = System.currentTimeMillis();
            if (now - lastCompanionClickTime < 1000L) {
                return;
            }
            lastCompanionClickTime = now;
            AdResponse response = adResponse;
            VideoResponse videoResponse;
            Companion[] companions;
            Companion companion;
            if (response != null && index >= 0 && (videoResponse = response.getVideoResponse()) != null
                    && (companions = videoResponse.getCompanions()) != null && index < companions.length) {
                companion = companions[index];
            } else {
                companion = null;
            }
            if (companion == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VideoPlayPresenter] companion index invalid, fallback default click, index=" + index);
                handleAdClick("template_click", null);
                return;
            }
            ComponentContext ctx = context;
            if (ctx != null) {
                // The chosen index is stored in the context before either click path so downstream
                // click handling can read it.
                ctx.put("endcard_companion_index", Integer.valueOf(index));
            }
            if (!TextUtils.isEmpty(companion.getClickThroughUrl())) {
                handleAdClick("video_companion_click", null);
                return;
            }
            pendingCompanionIndex = index;
            // A repeat click on the same index cancels its earlier timeout, so only one fallback
            // is pending for each index.
            Runnable previous = companionRunnables.remove(Integer.valueOf(index));
            if (previous != null) {
                mainHandler.removeCallbacks(previous);
            }
            // Falls back to the template click if the companion does not answer in time
            Runnable timeout = () -> onCompanionClickTimeout(index);
            companionRunnables.put(index, timeout);
            mainHandler.postDelayed(timeout, AppSettingHolder.instance.response.companionClickTimeoutMs);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] handleCompanionClick Failed: ", e));
        }
    }

    /**
     * Updates the reward countdown from the whole-second position until the reward is granted. For
     * example, reward time 30 at second 25 leaves 5; at second 30 it leaves 0 and the reward is
     * granted.
     */
    public final void assembleReward(long seconds) {
        try {
            if (!rewardGranted) {
                rewardCountdown = (rewardTime > 0 && seconds < rewardTime)
                        ? rewardTime - (int) seconds : 0;
                countdownState.rewardVisible = true;
                countdownState.rewardText = formatRewardTime(rewardCountdown);
                if (rewardCountdown <= 0) {
                    grantReward();
                }
                // The countdown metric fires only at 5 and 0 seconds left, and records whether the
                // close button is marked visible, as View.VISIBLE or View.GONE.
                if ((rewardCountdown == 0 || rewardCountdown == 5) && container != null) {
                    int visibility = countdownState.closeVisible ? View.VISIBLE : View.GONE;
                    TrackManager.getInstance().collectMetric(
                            new TrackEventData(context, "reward_video_countdown")
                                    .addExtra("countdown_remaining", Integer.valueOf(rewardCountdown))
                                    .addExtra("close_button_visible", Integer.valueOf(visibility)));
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] assembleReward Failed: ", e));
        }
    }

    /**
     * Called with player progress in milliseconds. For example, position 12,400 of 30,000 gives
     * remaining round(17.6) = 18 and positionSec 12. Countdown and reward work runs only when the
     * whole second changes.
     */
    public final void updateCountdown(long positionMs, long durationMs) {
        long remaining = Math.max(0, Math.round((durationMs - positionMs) / 1000.0F));
        long positionSec = Math.max(0L, positionMs / 1000L);
        if (positionSec != lastCountdownSec) {
            lastCountdownSec = positionSec;
            try {
                assembleCountdown(remaining, positionSec);
                if (adResponse != null && adResponse.isRewardAdType()) {
                    assembleReward(positionSec);
                }
                refreshOverlayState();
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter] assembleCountDown run Failed: ", e));
            }
            return;
        }
        // A repeated tick in the same second acts only when nothing remains. It then settles the
        // countdown, hides the label and refreshes, which covers a video whose last ticks never
        // reach a new second.
        if (remaining == 0L) {
            try {
                settleOfferCountdownAtVideoEnd(positionSec);
                countdownState.countdownVisible = false;
                refreshOverlayState();
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter] assembleCountDown run Failed: ", e));
            }
        }
    }

    /**
     * Shows the end-card nav button on a fullscreen container, creating its controller from the
     * activity on first use. Context key endcard_type is set to 0 first.
     */
    public final void showNavBtn(EndCardTemplateSpec navConfig) {
        if (adResponse != null && container instanceof FullscreenVideoContainer) {
            navBtnShown = true;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] showNavBtn ");

            context.put("endcard_type", Integer.valueOf(0));

            FullscreenVideoContainer fc = (FullscreenVideoContainer) container;
            ComponentContext ctx = context;
            AdResponse response = adResponse;

            // The button's callback records the click and, if the countdown has run out, shows and
            // refreshes the close button right away.
            EndCardNavCallback cb = () -> {
                navBtnClicked = true;
                if (countdown <= 0) {
                    showCloseButton();
                    refreshOverlayState();
                }
            };

            if (fc.endCardView == null) {
                AdActivity activity = fc.activity;
                if (activity != null) {
                    fc.endCardView = new EndCardNavController(activity);
                }
            }

            if (fc.endCardView != null && fc.getFrameContainer() != null && response != null) {
                // the video already played past the delay, so the button shows at once
                EndCardTemplateSpec cfg = navConfig.minShowSeconds > 0
                        ? EndCardTemplateSpec.create(navConfig.type, 0, navConfig.closeSeconds, navConfig.label) : navConfig;
                EndCardNavController navController = fc.endCardView;
                FrameLayout targetFrame = fc.getFrameContainer();
                BaseFullscreenContainer.ContainerCallback containerCb = fc.getContainerCallback();
                navController.initialize(ctx, targetFrame, cfg, response, containerCb,
                        fc.getEndCardListener(), fc, cb, fc.getStyleModel());
            }
        }
    }

    /**
     * Close requests within 200 ms of the last one are dropped. The request then closes directly
     * when there is no response, a hybrid fallback is active, the ad is not rewarded, or the
     * reward is already granted. Only a rewarded ad without its reward reaches the
     * exit-confirmation check.
     */
    public final void doExitConfirm(String closeType) {
        try {
            long now = SystemClock.elapsedRealtime();
            if (now - lastEventTime >= 200L) {
                lastEventTime = now;
                AdResponse response = adResponse;
                if (response == null) {
                    doAdCloseGeneral(closeType);
                    return;
                }
                WebOnlyPlaybackController controller = hybridController;
                if (controller != null && controller.fallbackActive) {
                    doAdCloseGeneral(closeType);
                    return;
                }
                if (!response.isRewardAdType()) {
                    // closing before the video's end skips it
                    if (!completionStarted.get() && context != null && context.componentState != null) {
                        context.componentState.dispatch("adSkip", null);
                    }
                    doAdCloseGeneral(closeType);
                    return;
                }
                if (rewardGranted) {
                    doAdCloseGeneral(closeType);
                    return;
                }
                // With exit confirmation not in mode 1, a not-supported metric is recorded and the
                // ad closes as requested. In mode 1, playback is paused and the container is given
                // a presenter reference for the confirmation.
                if (AdTypeSettingHolder.INSTANCE.getRewardedVideoSetting().exitConfirmMode != 1) {
                    ComponentContext ctx = context;
                    try {
                        TrackEventData data = new TrackEventData(ctx, "exit_confirm_not_support");
                        TrackManager.getInstance().collectMetric(data);
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                ">> [TrackHelper] trackExitConfirmNotSupport Failed: " + e);
                    }
                    doAdCloseGeneral(closeType);
                } else if (container != null) {
                    BaseVideoView view = videoView;
                    if (view != null) {
                        // PauseType.Other keeps onResumed from resuming the video while the
                        // confirmation is open.
                        view.setPauseType(PauseType.Other);
                        videoView.pause();
                    }
                    // A hybrid ad pauses its web playback for the dialog scene. Otherwise the
                    // native confirmation count is raised, which also blocks auto-resume.
                    WebOnlyPlaybackController dialogController = hybridController;
                    if (dialogController != null) {
                        dialogController.pauseFor(HybridSceneType.DIALOG);
                    } else {
                        exitConfirmPending = false;
                        exitConfirmCount++;
                    }
                    container.bindPresenter(new PresenterRef(this));
                    TrackHelper.trackExitConfirmPopupShow(context, actualDuration, watchDuration);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] doExitConfirm Failed: ", e));
        }
    }

    @Override
    public final void onCreated() {
    }

    /**
     * Runs when a companion gave no answer in time. It clears the pending entry for the index,
     * stores the index in the context and sends a template click instead.
     */
    public final void onCompanionClickTimeout(int index) {
        try {
            companionRunnables.remove(Integer.valueOf(index));
            if (pendingCompanionIndex == index) {
                pendingCompanionIndex = -1;
            }
            ComponentContext ctx = context;
            if (ctx != null) {
                ctx.put("endcard_companion_index", Integer.valueOf(index));
            }
            handleAdClick("template_click", null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] onCompanionClickTimeout Failed: ", e));
        }
    }

    /**
     * Applies the player's real duration once. Example: 29,500 ms gives videoDurationSec 30
     * (rounded up) and a media length of 29 (rounded down). A configured countdown of 0 or 40
     * becomes 29, and 15 stays 15. At position 5,000 ms the countdown becomes 24 for a value of
     * 29.
     */
    public final void resolveVideoDuration(long positionMs, long durationMs) {
        if (!durationResolved) {
            int realDur = (int) Math.ceil(durationMs / 1000.0);
            if (realDur > 0) {
                durationResolved = true;
                videoDurationSec = realDur;
                long cd = Math.max(0L, positionMs / 1000L);
                int cfgCd = (adResponse != null)
                        ? adResponse.getCountdown()
                        : totalCountdown;
                int mediaDur = (int) (durationMs / 1000L);
                int md = Math.max(0, mediaDur);
                if (md > 0 && (cfgCd <= 0 || cfgCd > md)) {
                    cfgCd = md;
                }
                totalCountdown = cfgCd;
                countdown = (cfgCd > 0 && cd < cfgCd)
                        ? cfgCd - (int) cd : 0;

                // The reward time keeps the configured value when it lies within the rounded-up
                // duration, and uses the duration otherwise. With 30 s and position 5 s, a missing
                // reward time leaves a reward countdown of 25.
                if (adResponse != null && adResponse.isRewardAdType()) {
                    int origRt = adResponse.getRewardTime();
                    if (origRt > 0 && origRt <= videoDurationSec) {
                        rewardTime = origRt;
                    } else {
                        rewardTime = videoDurationSec;
                    }
                    rewardCountdown = (rewardTime > 0 && cd < rewardTime)
                            ? rewardTime - (int) cd : 0;
                }
            }
        }
    }

    /**
     * Reports the close with its type, the reward state, the watch duration and the completion
     * rate.
     */
    public final void trackCloseMetrics(String closeType) {
        try {
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "close")
                            .addParam("close_type", closeType)
                            .addParam("is_rewarded", Boolean.valueOf(rewardGranted))
                            .addExtra("watch_duration", Long.valueOf(watchDuration))
                            .addExtra("completion_rate", Float.valueOf(completionRate)));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] trackCloseMetrics Failed: ", e));
        }
    }

    /**
     * Activity pause. It notifies the hybrid page, pauses native playback with PauseType.Normal so
     * onResumed may resume it, dismisses an open CTA install overlay, and pauses the hybrid
     * lifecycle scene unless the controller is released.
     */
    @Override
    public final void onPaused() {
        VideoHybridHost bridge = bridgeHost;
        if (bridge != null) {
            HybridNotifier notifier = bridge.progressTracker;
            if (notifier != null) {
                notifier.dispatchEvent("onPagePaused", null);
            }
        }
        if (!webOnly) {
            BaseVideoView view = videoView;
            if (view != null) {
                view.setPauseType(PauseType.Normal);
                videoView.pause();
            }
        }
        try {
            if (container instanceof FullscreenVideoContainer) {
                FullscreenVideoContainer fc = (FullscreenVideoContainer) container;
                CtaInstallPopupOverlay overlay = fc.popupController.installOverlay;
                if (overlay != null && overlay.isShowing()) {
                    PopupController popupCtrl = fc.popupController;
                    try {
                        // The overlay is dismissed silently. The CTA handler is then told, with
                        // the overlay's layout, as if the user had confirmed the dismissal.
                        CtaInstallPopupOverlay current = popupCtrl.installOverlay;
                        if (current != null && current.isShowing()) {
                            CtaInstallPopupOverlay p = popupCtrl.installOverlay;
                            FrameLayout ref = p.layout;
                            p.dismissSilently();
                            CtaPopupHandler handler = popupCtrl.ctaHandler;
                            if (handler != null) {
                                handler.onCtaDismissConfirmed(ref);
                            }
                        }
                    } catch (Exception ee) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                LogMessages.concat("    >> [PopupController] dismissForLifecycle Failed: ", ee));
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] dismissCtaPopupOnLifecyclePause Failed: ", e));
        }
        WebOnlyPlaybackController controller = hybridController;
        if (controller != null && !controller.released) {
            controller.lifecyclePaused = true;
            controller.pauseFor(HybridSceneType.LIFECYCLE);
        }
    }

    /**
     * Tries to auto-open the inline install for the given trigger. trackAdClick is called only
     * when the open succeeds and the response enables auto-open tracking.
     */
    public final void tryAutoOpenInlineInstall(String invokeType) {
        try {
            if (adResponse != null) {
                VideoContainer current = container;
                if (current != null && InlineInstallAutoOpener.tryOpen(context, current.getActivity(), adResponse, invokeType)
                        && adResponse.getEnableAutoOpenInlineTrack()) {
                    TrackingApiProvider.callTrackingApi(context, "trackAdClick");
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> tryAutoOpenInlineInstall Failed: ", t));
        }
    }

    @Override
    public final void onStarted() {
    }

    /**
     * Activity stop only closes the disclaimer popup; playback pause is left to onPaused.
     */
    @Override
    public final void onStopped() {
        dismissDisclaimerPopup();
    }

    /**
     * Copies countdownState onto the container. Close visibility only ever shows the button and
     * never hides it. The countdown flag picks onTemplateError with the label or onVideoEnded. A
     * visible reward label is passed to onTemplateMessage and ends the method; otherwise webOnly
     * ads get onVideoReady.
     */
    public final void refreshOverlayState() {
        IAdContainer adContainer = container;
        if (adContainer == null) return;
        if (countdownState.closeVisible) {
            adContainer.showCloseButton();
        }
        if (countdownState.countdownVisible) {
            container.onTemplateError(countdownState.countdownText);
        } else {
            container.onVideoEnded();
        }
        if (countdownState.rewardVisible) {
            container.onTemplateMessage(countdownState.rewardText);
            return;
        }
        if (webOnly) {
            container.onVideoReady();
        }
    }

    /**
     * Finishes the flow once; later calls are logged and ignored. It dismisses fullscreen popups,
     * drops any pending inner web view close listener, and then signals onComplete to the
     * executor.
     */
    public final void completeNow() {
        if (!deferredComplete.compareAndSet(false, true)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] completeNow ignored: already fired");
            return;
        }
        if (container instanceof FullscreenVideoContainer) {
            ((FullscreenVideoContainer) container).popupController.dismissAll();
        }
        try {
            deferredComplete2 = false;
            TemplateLayer l = (container instanceof FullscreenVideoContainer)
                    ? ((FullscreenVideoContainer) container).template : null;
            InnerWebViewHost w = (l != null) ? l.getWebViewHost() : null;
            if (w != null) {
                ((Template1210Layer) w).closeListener = null;
            }
        } catch (Throwable ignored) {
        }
        if (eventExecutor != null) {
            eventExecutor.onComplete();
        }
    }

    /**
     * Full teardown, in order: the stuck and visibility monitors, the web view close listener,
     * handler callbacks and companion timeouts, the loading view and container, the lifecycle
     * receiver, and finally the release request and metric.
     */
    public final void destroy() {
        try {
            stopStuckMonitor();
            releaseViewabilityMonitor();

            try {
                deferredComplete2 = false;
                TemplateLayer l = (container instanceof FullscreenVideoContainer)
                        ? ((FullscreenVideoContainer) container).template : null;
                InnerWebViewHost w = (l != null) ? l.getWebViewHost() : null;
                if (w != null) {
                    ((Template1210Layer) w).closeListener = null;
                }
            } catch (Throwable ignored) {
            }

            if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
            companionRunnables.clear();
            pendingCompanionIndex = -1;

            if (container != null) {
                AdViewUtils.hideLoadingView(container.getPlaceholderView());
                container.destroy();
            }

            BaseBroadcastReceiver receiver = lifecycleReceiver;
            if (receiver != null) {
                receiver.unregister(receiver);
                lifecycleReceiver = null;
            }

            handleVideoRelease();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] destroy Failed: ", e));
        }
    }

    /**
     * Fullscreen only. It finishes the container's own activity if it is not already finishing,
     * and otherwise falls back to ActivityFinishHelper.
     */
    public final void finishActivity() {
        try {
            VideoContainer current = container;
            if (current != null && current instanceof FullscreenVideoContainer) {
                Activity activity = ((FullscreenVideoContainer) current).activity;
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                    return;
                }
                ActivityFinishHelper.finishAdActivity();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] finishActivity Failed: ", e));
        }
    }

    /**
     * Reports the impression. Nothing happens without an executor, and the compare-and-set lets
     * only the first call through. Full-video ads also stage the end-card web view params and a
     * load start time in the context before first_frame, onAdShow and the imp_standard metric are
     * sent.
     */
    public final void handleFirstFrame() {
        try {
            if (eventExecutor == null || !firstFrameReported.compareAndSet(false, true)) {
                return;
            }

            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.onVideoStart();
            }

            if (context != null && adResponse != null
                    && adResponse.isFullVideoType()) {
                context.put("webViewParams", buildWebViewParams());
                context.put("web_view_load_start_time", Long.valueOf(SystemClock.elapsedRealtime()));
            }

            ApiParams p = new ApiParams();
            p.name = "first_frame";
            p.params.put("config", config);
            eventExecutor.onIntermediateState(p);
            if (context != null && context.componentState != null) {
                context.componentState.dispatch("onAdShow", null);
            }

            int imp = impStandard;
            try {
                TrackManager.getInstance().collectMetric(
                        new TrackEventData(context, "imp_standard").addExtra("imp_standard", Integer.valueOf(imp)));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter] trackImpStandard Failed: ", e));
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter]  firstFrame Failed: ", e));
        }
    }

    /**
     * Releases playback resources. It stops the hybrid timers, drops the bridge, destroys the
     * fullscreen container, closes the disclaimer, clears handler callbacks, tells the registered
     * VideoPlayer provider to release, and unregisters the lifecycle receiver.
     */
    public final void releasePlayer() {
        WebOnlyPlaybackController controller = hybridController;
        if (controller != null) {
            controller.released = true;
            controller.progressTimer.cancel();
            controller.idleTimer.cancel();
        }
        bridgeHost = null;

        endCardShown = false;
        IAdContainer adContainer = container;
        if (adContainer != null && adContainer instanceof FullscreenVideoContainer) {
            adContainer.destroy();
        }

        dismissDisclaimerPopup();

        lifecycleCallbacks = null;
        mainHandler.removeCallbacksAndMessages(null);
        ApiProvider vip = ApiRegistry.INSTANCE.providers.get("VideoPlayer");
        if (vip instanceof VideoPlayerApiProvider) {
            ((VideoPlayerApiProvider) vip).execute("release", null, null, context, false, null);
        }

        BaseBroadcastReceiver receiver = lifecycleReceiver;
        if (receiver != null) {
            receiver.unregister(receiver);
            lifecycleReceiver = null;
        }
    }

    /**
     * Returns the unit's stuck timeout in seconds. -1 means disabled, and values 2..30 are used as
     * given. Every other case gives 4: no ad model, an empty unit id, a value such as 0, 1 or 45,
     * or an exception.
     */
    public final int getCurrentVideoStuckTimeoutSec() {
        try {
            AdFlowUnit adModel = context != null
                    ? (AdFlowUnit) context.get("default_ad_model") : null;
            if (adModel == null) return 4;
            String unitId = adModel.getUnitId();
            AdType adType = AdType.fromValue(adModel.adType);
            if (!TextUtils.isEmpty(unitId)) {
                int sec = UnitSettingHolder.INSTANCE.getUnitSetting(adType, unitId).stuckTimeoutSec;
                if (sec == -1) {
                    return -1;
                }
                if (sec >= 2 && sec <= 30) {
                    return sec;
                }
            }
            return 4;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] getCurrentVideoStuckTimeoutSec Failed: ", e));
            return 4;
        }
    }

    /**
     * Builds the nav button spec before the resolver adjusts it. Hybrid templates take enable,
     * delay and text from the template config. Others take the end card type and close seconds
     * from the unit setting, with a negative close delay replaced by 5. A disabled or missing
     * setting gives an all-zero spec.
     */
    public final EndCardTemplateSpec getNavBtnConfig() {
        AdResponse response = adResponse;
        boolean isHybrid = response != null
                && container instanceof FullscreenVideoContainer
                && ((FullscreenVideoContainer) container).template instanceof HybridBridgeBinder;
        AdUnitSetting setting = null;
        EndCardTemplateSpec template = null;
        if (isHybrid) {
            if (response != null && response.getHybridTemplate() != null) {
                HybridTemplateConfig templateConfig = adResponse.getHybridTemplate().config;
                int enable;
                if (templateConfig != null && (enable = templateConfig.navBtnEnable) != 0) {
                    template = EndCardTemplateSpec.create(enable, templateConfig.navBtnDelay, 0, templateConfig.navBtnTxt);
                } else {
                    template = new EndCardTemplateSpec(0, 0, 0, "");
                }
            }
        } else {
            if (response != null) {
                AdType adType = response.isRewardAdType()
                        ? AdType.REWARDED_VIDEO
                        : AdType.INTERSTITIAL;
                setting = UnitSettingHolder.INSTANCE.getUnitSetting(adType, adResponse.getAdUnitId());
            }
            AdResponse current = adResponse;
            int endCardType;
            if (setting != null && (endCardType = setting.endCardType) != 0 && current != null) {
                int delay = setting.closeSeconds;
                int closeDelay = current.getEcCloseDelay();
                template = EndCardTemplateSpec.create(endCardType, delay, closeDelay < 0 ? 5 : closeDelay, "");
            } else {
                template = new EndCardTemplateSpec(0, 0, 0, "");
            }
        }

        return EndCardNavConfigResolver.resolveNavConfig(template, context, adResponse);
    }

    /**
     * Returns end-card web view params only when the companion has a valid end-card template URL.
     * The map holds the URL, MRAID content, the END_CARD format and an end-card presenter as
     * listener. Every other case returns null.
     */
    public final HashMap buildWebViewParams() {
        if (adResponse == null) {
            return null;
        }

        VideoResponse vr = adResponse.getVideoResponse();
        if (vr == null) return null;

        Companion companion = vr.getCompanion();
        if (companion == null) return null;

        if (context == null) return null;

        String url = companion.getEndCardTemplateUrl();
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("urlParams", url);
            map.put("mraidParams", companion.getEndCardMraid());
            map.put("displayTypeParams", AdFormat.END_CARD);
            map.put("listenerParams",
                    new BaseEndCardPresenter(companion, adResponse, context));
            return map;
        }
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Grants the reward once. It refuses with code 105 when there is no response, the ad is not
     * rewarded, or the reward was already granted. The flag is set before tracking, so re-entry
     * during tracking is refused.
     */
    public final RewardResult grantReward() {
        if (adResponse == null) {
            return new RewardResult("ad response is null", 105, false);
        }

        if (!adResponse.isRewardAdType()) {
            return new RewardResult("ad is not rewarded", 105, false);
        }

        if (rewardGranted) {
            return new RewardResult("reward already granted", 105, false);
        }

        rewardGranted = true;

        try {
            if (!rewardTracked) {
                rewardTracked = true;
                AdFlowUnit adModel = (AdFlowUnit) context.get("default_ad_model");
                String unitId;
                AdType adType;
                if (adModel != null) {
                    unitId = adModel.getUnitId();
                    adType = AdType.fromValue(adModel.adType);
                } else {
                    unitId = "";
                    adType = null;
                }
                // Without a unit id the reward metric has no reward details. With one, the reward
                // id, name and amount from the unit setting are added.
                if (TextUtils.isEmpty(unitId)) {
                    TrackManager.getInstance().collectMetric(
                            new TrackEventData(context, "reward")
                                    .addExtra("watch_duration", Long.valueOf(watchDuration))
                                    .addExtra("reward_time", Integer.valueOf(adResponse.getRewardTime())));
                } else {
                    TrackManager trackManager = TrackManager.getInstance();
                    TrackEventData data = new TrackEventData(context, "reward")
                            .addExtra("watch_duration", watchDuration)
                            .addExtra("reward_time", adResponse.getRewardTime());
                    UnitSettingManager unitSettings = UnitSettingHolder.INSTANCE;
                    trackManager.collectMetric(data
                            .addParam("reward_id", unitSettings.getUnitSetting(adType, unitId).rewardId)
                            .addParam("reward_name", unitSettings.getUnitSetting(adType, unitId).rewardName)
                            .addParam("reward_amount", Integer.valueOf(unitSettings.getUnitSetting(adType, unitId).rewardAmount)));
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] trackReward Failed: ", e));
        }

        // When the hybrid reward policy is on, the native reward label is cleared and the
        // container gets onVideoReady. Otherwise the label shows the configured received text, or
        // "Reward Received" when it is empty.
        if (HybridAdPolicy.isHybridRewardEnabled(adResponse)) {
            countdownState.rewardVisible = false;
            countdownState.rewardText = "";
            if (container != null) container.onVideoReady();
        } else {
            countdownState.rewardVisible = true;
            AppSettings appSettings = AppSettingHolder.instance.response;
            countdownState.rewardText = TextUtils.isEmpty(appSettings.rewardReceivedText)
                    ? "Reward Received" : appSettings.rewardReceivedText;
            if (container != null) container.onTemplateMessage(countdownState.rewardText);
        }
        rewardGranted = true;
        ComponentContext ctx = context;
        if (ctx != null) {
            ctx.put("reward_available", Boolean.TRUE);
            ComponentState dispatcher = context.componentState;
            if (dispatcher != null) {
                dispatcher.dispatch("adReward", null);
            }
        }
        return new RewardResult(null, 0, true);
    }

    /**
     * Handles playback end once, and never after completeNow. It stops the monitors, notifies
     * listeners and the bridge, may auto-open the inline install, settles the countdown, grants
     * any reward and reports progress. Completion waits only when an expanded inner web view is
     * open or v_aclose is 0. Without an executor, no completion is signalled here.
     */
    public final void onVideoCompleted() {
        if (!deferredComplete.get() && completionStarted.compareAndSet(false, true)) {
            if (container instanceof FullscreenVideoContainer) {
                ((FullscreenVideoContainer) container).popupController.hideForCompletion();
            }
            stopStuckMonitor();
            releaseViewabilityMonitor();
            try {
                if (lifecycleCallbacks != null) lifecycleCallbacks.onVideoEnd();
            } catch (Exception ignored) {
            }
            VideoHybridHost bridge = bridgeHost;
            InnerWebViewHost host = null;
            if (bridge != null) {
                HybridNotifier notifier = bridge.progressTracker;
                if (notifier != null) {
                    notifier.dispatchEvent("onVideoCompleted", null);
                }
            }
            if (adResponse != null && adResponse.getAutoOpenInlineInstallPos().progress >= 1.0F) {
                tryAutoOpenInlineInstall("video_complete");
            }
            // Settling with at least totalCountdown drives the countdown to zero and lets a
            // rewarded ad earn its reward. The grantReward call that follows returns a refusal for
            // non-rewarded ads.
            settleOfferCountdownAtVideoEnd(Math.max(lastCountdownSec, totalCountdown));
            refreshOverlayState();
            grantReward();

            TrackManager trackManager = TrackManager.getInstance();
            TrackEventData progressData = new TrackEventData(context, "video_progress")
                    .addParam("progress", 100)
                    .addExtra("actual_video_duration", actualDuration)
                    .addExtra("watch_duration", watchDuration);
            trackManager.collectMetric(progressData.addExtra("volume",
                    Float.valueOf(videoView != null ? videoView.getOutputVolume() : -1.0F)));

            AdUtils.reportProgress(context, 99, actualDuration, isMuted);

            ComponentContext vc = context;
            if (vc != null) {
                vc.put("reward_available", Boolean.valueOf(rewardGranted));
                ComponentState dispatcher = context.componentState;
                if (dispatcher != null) {
                    dispatcher.dispatch("onVideoComplete", null);
                }
            }
            if (eventExecutor != null) {
                ApiParams p = new ApiParams();
                p.name = "video_event";
                p.params.put("config", config);
                p.params.put("video_event", VideoEvent.complete);
                eventExecutor.onIntermediateState(p);

                if (container instanceof FullscreenVideoContainer) {
                    TemplateLayer layer = ((FullscreenVideoContainer) container).template;
                    if (layer != null) {
                        host = layer.getWebViewHost();
                    }
                }
                if (host != null) {
                    Template1210Layer webLayer = (Template1210Layer) host;
                    // Completion waits until the expanded inner web view is closed
                    if (webLayer.isAvailable() && webLayer.isExpanded()) {
                        // The flag and close listener let WebViewCloseHandler finish completion
                        // later; completeNow clears both.
                        deferredComplete2 = true;
                        webLayer.closeListener = new WebViewCloseHandler(this);
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [VideoPlayPresenter] defer onComplete until inner webview closed");
                        return;
                    }
                }

                // With v_aclose 0 the flow waits for the user to close. The close button shows now
                // unless a nav button applies and has not been clicked yet.
                if (adResponse != null && adResponse.getVAclose() == 0) {
                    countdownState.closeVisible = true;
                    if (container != null && (!shouldShowNavBtn(getNavBtnConfig()) || navBtnClicked)) {
                        container.showCloseButton();
                    }
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] v_aclose=0, wait for user click");
                    return;
                }

                completeNow();
            }
        }
    }

    /**
     * Player pause. It pauses an active stuck monitor by removing its tick, stamps the pause time,
     * notifies listeners, the executor and the bridge, and reports the pause state unless the
     * pause is of type Other.
     */
    public final void handleVideoPause() {
        VideoStuckMonitor monitor = stuckMonitor;
        if (monitor != null) {
            try {
                if (monitor.active && !monitor.paused) {
                    monitor.paused = true;
                    monitor.handler.removeCallbacks(monitor.tickTask);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoStuckMonitor pause");
                }
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("VideoStuckMonitor pause exception: ", t));
            }
        }
        pauseStartTime = SystemClock.elapsedRealtime();
        videoPaused = true;

        try {
            if (lifecycleCallbacks != null) lifecycleCallbacks.onVideoPause();
        } catch (Exception ignored) {
        }

        TrackManager.getInstance().collectMetric(
                new TrackEventData(context, "video_pause")
                        .addExtra("watch_duration", Long.valueOf(watchDuration)));

        if (eventExecutor != null) {
            ApiParams p = new ApiParams();
            p.name = "video_event";
            p.params.put("config", config);
            p.params.put("video_event", VideoEvent.pause);
            eventExecutor.onIntermediateState(p);
        }

        if (videoView != null && videoView.pauseType != PauseType.Other) {
            AdUtils.notifyPauseState(context, true);
        }
        VideoHybridHost bridge = bridgeHost;
        if (bridge != null) {
            HybridNotifier notifier = bridge.progressTracker;
            if (notifier != null) {
                notifier.dispatchEvent("onVideoPaused", null);
            }
        }
    }

    /**
     * Stops the stuck monitor, asks the executor to release the player, and records a metric with
     * the disappear time and the time since the last play.
     */
    public final void handleVideoRelease() {
        try {
            stopStuckMonitor();

            if (eventExecutor != null) {
                ApiParams p = new ApiParams();
                p.name = "release_player";
                p.params.put("config", config);
                eventExecutor.onIntermediateState(p);
            }
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "2000146")
                            .addParam("video_disappear_time", Long.valueOf(System.currentTimeMillis()))
                            .addParam("video_duration", Long.valueOf(SystemClock.elapsedRealtime() - playStartTime)));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] handleVideoRelease Failed: ", e));
        }
    }

    /**
     * Player play, for both first start and resume. The first call that has a player view may
     * start a stuck monitor for rewarded or interstitial video. Later calls resume a paused
     * monitor, waiting at least 50 ms before its next tick.
     */
    public final void handleVideoPlay() {
        VideoStuckMonitor monitor;
        if (stuckMonitorStarted && (monitor = stuckMonitor) != null) {
            try {
                if (monitor.active && monitor.paused) {
                    monitor.paused = false;
                    monitor.lastActivityTime = SystemClock.elapsedRealtime();
                    long timeout = monitor.timeoutMs;
                    monitor.handler.postDelayed(monitor.tickTask, Math.max(50L, timeout));
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoStuckMonitor resume");
                }
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("VideoStuckMonitor resume exception: ", t));
            }
        } else {
            BaseVideoView vv = videoView;
            if (vv != null) {
                try {
                    if (adResponse != null && (adResponse.isRewardAdType() || adResponse.isInterstitialVideoType())) {
                        int timeoutSec = getCurrentVideoStuckTimeoutSec();
                        // A timeout of 0 or less, which includes -1, means no monitor is started.
                        if (timeoutSec <= 0) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "    >> [VideoPlayPresenter] startStuckMonitorIfNeeded skipped: video_stuck_timeout="
                                            + timeoutSec + " (disabled, -1 means explicitly off)");
                        } else {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "    >> [VideoPlayPresenter] startStuckMonitor timeoutSec:" + timeoutSec);
                            stuckFlag.set(false);
                            if (stuckMonitor == null) {
                                stuckMonitor = new VideoStuckMonitor();
                            }
                            stuckMonitor.start(timeoutSec, new StuckTimeoutHandler(this, vv));
                        }
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [VideoPlayPresenter] startStuckMonitorIfNeeded Failed: ", e));
                }
                // Marked started only once a monitor exists. A skipped start is retried on the
                // next play event.
                if (stuckMonitor != null) {
                    stuckMonitorStarted = true;
                }
            }
        }

        playStartTime = SystemClock.elapsedRealtime();
        try {
            if (lifecycleCallbacks != null) lifecycleCallbacks.onVideoPlay();
        } catch (Exception ignored) {
        }
        if (container != null) {
            ComponentContext ctx = context;
            View adView = container.getContainerView();
            if (ctx != null) {
                try {
                    OMSDKApiProvider om = (OMSDKApiProvider) ctx.get("om_sdk");
                    if (om != null) om.execute("start", adView, null, ctx, true, null);
                } catch (Exception ignored) {
                }
            }
        }

        // videoPaused separates the cases: a first start records video_start, and a resume records
        // video_resume with the pause length and clears the pause state. The start event goes to
        // the executor either way.
        if (!videoPaused) {
            long dur = videoView != null ? videoView.getDuration() : 0L;
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "video_start")
                            .addExtra("actual_video_duration", dur)
                            .addParam("is_muted", isMuted)
                            .addExtra("orientation", Integer.valueOf(adResponse != null ? adResponse.getOrt() : 1)));
        }

        if (videoPaused) {
            videoPaused = false;
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "video_resume")
                            .addExtra("watch_duration", Long.valueOf(watchDuration))
                            .addExtra("pause_duration", Long.valueOf(playStartTime - pauseStartTime)));

            AdUtils.notifyPauseState(context, false);

            if (eventExecutor != null) {
                ApiParams rp = new ApiParams();
                rp.name = "video_event";
                rp.params.put("config", config);
                rp.params.put("video_event", VideoEvent.resume);
                eventExecutor.onIntermediateState(rp);
            }
        }

        if (eventExecutor != null) {
            ApiParams p = new ApiParams();
            p.name = "video_event";
            p.params.put("config", config);
            p.params.put("video_event", VideoEvent.start);
            eventExecutor.onIntermediateState(p);
        }
        VideoHybridHost bridge = bridgeHost;
        if (bridge != null) {
            HybridNotifier notifier = bridge.progressTracker;
            if (notifier != null) {
                notifier.dispatchEvent("onVideoPlayed", null);
            }
        }
    }

    /**
     * Closes the disclaimer popup if one was created; errors are ignored.
     */
    public final void dismissDisclaimerPopup() {
        try {
            DisclaimerHelper helper = popupHelper;
            if (helper != null) {
                PopupWindow popupWindow = helper.popup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mute mode 1 unmutes. Mode 0, any other value, a null context or a failed read all leave the
     * ad muted.
     */
    public final void updateMuteState() {
        int muteMode;
        try {
            if (context != null) {
                muteMode = (Integer) context.getResult();
            } else {
                muteMode = 0;
            }
        } catch (Exception e) {
            muteMode = 0;
        }
        if (muteMode == 0) {
            isMuted = true;
        } else {
            isMuted = muteMode != 1;
        }
    }

    /**
     * Marks close as visible and records its metric once. Callers must call refreshOverlayState to
     * show the button.
     */
    public final void showCloseButton() {
        closeButtonShown = true;
        countdownState.closeVisible = true;
        if (!closeTracked) {
            closeTracked = true;
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(context, "close_button_show")
                            .addExtra("watch_duration", Long.valueOf(watchDuration)));
        }
    }

    /**
     * Fullscreen only. Unless the ad is set to close itself on failure, the close button is shown.
     * When it is, or when there is no response, the activity is finished.
     */
    public final void showCloseButtonAndFinishActivity() {
        try {
            if (!(container instanceof FullscreenVideoContainer)) return;
            if (adResponse != null && !adResponse.isAdFailedAutoclose()) {
                showCloseButton();
                refreshOverlayState();
                return;
            }
            finishActivity();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] showCloseButtonAndFinishActivity Failed: ", e));
        }
    }

    /**
     * Entry point. A null context finishes the ad activity, and a null response reports show error
     * 30106. Otherwise impStandard is read before choosing banner, native or fullscreen start.
     * Unlike the other methods, it logs and then rethrows exceptions.
     */
    public final void startPlay() {
        try {
            if (context == null) {
                TrackHelper.trackComponentContextNull("VideoPlayPresenter");
                ActivityFinishHelper.finishAdActivity();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] component context is null, return!");
                return;
            }

            VallaniaLog.logDuration(59);

            if (adResponse == null) {
                ShowFailedHelper.reportShowError(context, ComponentError.createCustomMsg(30106, "adResponse is null"));
                return;
            }

            impStandard = adResponse.getImpStandard();

            if (adResponse.isBannerVideoAdType()) {
                startPlayBannerVideo();
                return;
            }
            if (adResponse.isNativeVideoType()) {
                startPlayNativeVideo();
                return;
            }
            startPlayFullScreenVideo();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to start play", e);
            throw e;
        }
    }
}
