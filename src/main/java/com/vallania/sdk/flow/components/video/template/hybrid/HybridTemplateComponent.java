/*
 * Hosts an H5 hybrid template as a layer of the video template. bindData finds the template's
 * locally cached directory, builds an AdWebView through HybridPageLoader, exposes a HybridBridge
 * to JavaScript, places the WebView with HybridLayoutController and starts an asynchronous load
 * watched by a HybridReadinessGuard. These failures go through the guard's fallback to
 * finishWithError, which reports the error and asks the container to switch to the default
 * template: an invalid template, a cache miss, a setup exception and a render error. With web-only
 * playback the bridge and WebView outlive release() and are freed later by a close task stored in
 * the shared ComponentContext.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.video.VideoActionHandler;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.template.BaseTemplateLayer;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.MethodRegistry;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.File;
import java.util.Map;

/**
 * 视频模板中的 H5 Hybrid 模板层。
 *
 * <p>从本地缓存目录加载模板 HTML，并向 WebView 注入 {@code ZMATHybridBridge} JSBridge。</p>
 *
 * <h3>兜底路线</h3>
 * <p>模板为空或无本地缓存、渲染异常等情况经 {@link HybridReadinessGuard#fallback} 进入
 * {@link #finishWithError}：上报错误码与文案，并通过容器回调切回默认模板。</p>
 */
public final class HybridTemplateComponent extends BaseTemplateLayer implements HybridBridgeBinder {

    /**
     * Shared component context, set from outside this class. While it is null, startOmsdk,
     * reportShow and registerReleaseTask skip their work; release() clears it.
     */
    public ComponentContext context;
    public StyleConfig style;

    public HybridPageLoader resourceLoader;
    /**
     * Bound to onRenderError and startOmsdk in bindData, handed to the WebView factory, and
     * cleared in release().
     */
    public HybridReadyListener pageErrorHandler;
    public HybridPageListener pageLoadHandler;

    public AdWebView webView;
    public FrameLayout containerLayout;
    public VideoActionHandler videoView;

    /**
     * Created in bindData with finishWithError as its fallback action; it is null before bindData
     * and after release().
     */
    public HybridReadinessGuard timeoutTimer;

    /** 下发的 Hybrid 模板数据 */
    public HybridTemplate template;

    /**
     * Set from outside this class; supplies the ad response used in reports and receives the video
     * handler as overlay. releaseBridge drops it.
     */
    public VideoHybridHost bridgeState;

    public MethodRegistry bridgeHeartbeat;
    /**
     * The object exposed to JavaScript as ZMATHybridBridge, carrying the heartbeat interval and
     * miss threshold; it is reset on fallback and destroyed in releaseBridge.
     */
    public HybridBridge jumpHandler;
    /**
     * Links the bridge, the readiness guard and reportShow; onLayoutChanged sends layout events
     * through its bridge.
     */
    public HybridComponents timerBridge;
    public HybridLayoutController heartbeatView;

    /**
     * Copied from the web-only playback flag. When true, release() only resets the bridge, the
     * close task frees it, and startOmsdk does its work.
     */
    public boolean releaseOnClose;

    @Override
    public boolean isWebViewTemplate() {
        return true;
    }

    /**
     * Only the landscape orientation gets its own layout; every other value, including undefined,
     * uses the portrait layout.
     */
    @Override
    public int getLayoutId(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.layout_zm_hybrid_template_landscape;
        }
        return R.layout.layout_zm_hybrid_template;
    }

    @Override
    public void onAttached(ViewGroup view) {
        // Only a FrameLayout parent is kept; otherwise bindData looks up the video container by
        // id.
        if (view instanceof FrameLayout) this.containerLayout = (FrameLayout) view;
    }

    @Override
    public void init(ViewGroup rootView, BaseFullscreenContainer.ContainerCallback containerCallback, FullscreenContainerInitConfig initConfig) {
        // A missing ad response leaves template null, which bindData handles as an HTML_EMPTY
        // fallback.
        this.template = initConfig.adInfo != null ? initConfig.adInfo.getHybridTemplate() : null;
        this.style = initConfig.styleConfig;
        super.init(rootView, containerCallback, initConfig);
    }

    @Override
    public void bindData(View view, FullscreenContainerInitConfig initConfig) {
        releaseOnClose = initConfig.webOnlyPlayback;
        // The load timeout defaults to 3 s, and a positive webviewLoadTimeout replaces it. For
        // example, 5 gives 5000 ms, while 0 or a negative value keeps 3000 ms.
        int timeoutSec = 3;
        if (template != null && template.config.webviewLoadTimeout > 0) {
            timeoutSec = template.config.webviewLoadTimeout;
        }
        // The 1000L literal keeps the multiplication in long arithmetic.
        long timeoutMs = timeoutSec * 1000L;

        // The guard is created before the try so that the catch block can fall back through it.
        timeoutTimer = new HybridReadinessGuard(this::finishWithError, timeoutMs);

        try {
            if (template == null || !template.isValid()) {
                timeoutTimer.fallback(HybridError.HTML_EMPTY, null);
                return;
            }

            // 模板目录需已由 HybridRegistry 按 htmlZipUrl 缓存在本地，未命中则按 HTML_EMPTY 兜底
            File cachedRoot = null;
            HybridRegistry registry = HybridRegistry.INSTANCE;
            String htmlZipUrl = template.htmlZipUrl;
            if (!TextUtils.isEmpty(htmlZipUrl)) {
                // The cache is keyed by the exact URL string; an empty URL skips the lookup and
                // leads to the HTML_EMPTY fallback.
                cachedRoot = registry.templateDirs.get(htmlZipUrl);
            }

            if (cachedRoot == null) {
                timeoutTimer.fallback(HybridError.HTML_EMPTY, null);
                return;
            }

            AdResponse ad = initConfig.adInfo;
            // The loader receives the template id, the whole ad response serialised as JSON, the
            // ad unit id, the ad type and the shared context.
            resourceLoader = new HybridPageLoader(initConfig.templateId, AdResponse.toJsonString(ad), ad.getAdUnitId(),
                    AdType.fromString(ad.getAdType()), context);
            // Routes render errors to a RENDER_ERROR fallback, page completion to startOmsdk, and
            // outbound navigations to onCompanionJump.
            pageErrorHandler = this::onRenderError;
            pageLoadHandler = this::startOmsdk;
            HybridMessageListener jumpNavigationCallback = this::onCompanionJump;
            webView = resourceLoader.createWebView(view.getContext(), cachedRoot, pageErrorHandler, pageLoadHandler, jumpNavigationCallback);
            // The close task is needed only in web-only mode, because only then does release()
            // leave the bridge and WebView alive.
            if (releaseOnClose) registerReleaseTask();

            TouchCoordinateHelper.bindTouchListener(webView, (x, y) -> TouchCoordinateHelper.recordClickPosition(context, x, y));

            jumpHandler = new HybridBridge();

            int heartbeatIntervalSec = template.config.heartbeatInterval;
            // The heartbeat interval is converted from seconds to milliseconds, so 2 becomes 2000.
            // Zero or a negative value gives 0.
            jumpHandler.heartbeatIntervalMs = heartbeatIntervalSec > 0 ? (heartbeatIntervalSec * 1000L) : 0L;
            jumpHandler.retryCount = template.config.heartbeatMissThreshold;

            timerBridge = new HybridComponents(jumpHandler, timeoutTimer, this::reportShow);

            jumpHandler.webView = webView;
            jumpHandler.host = timerBridge;

            // This must happen before loadAsync, because Android exposes injected objects only to
            // pages loaded after the call.
            webView.addJavascriptInterface(jumpHandler, "ZMATHybridBridge");

            // The web-only layout is bound without onAttached: its video container is looked up here
            if (containerLayout == null) containerLayout = view.findViewById(R.id.container_video_view);
            heartbeatView = new HybridLayoutController(view, containerLayout, webView, style, releaseOnClose);
            heartbeatView.attachWebView(template.config.webviewDisplayType);
            heartbeatView.bind(this::onLayoutChanged);

            // The listener gets a lambda that reads the field on each call, so once release()
            // nulls the guard it sees null instead of a stale guard.
            resourceLoader.loadAsync(cachedRoot, webView, new HybridLoadListener(() -> timeoutTimer));

        } catch (Throwable t) {
            // Any throwable during setup ends in the same HTML_EMPTY fallback as a missing
            // template.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridBridge] bindMetadata failed: ", t));
            timeoutTimer.fallback(HybridError.HTML_EMPTY, null);
        }
    }

    /**
     * Runs when the page finishes loading. Only in web-only mode does it register the ad view and
     * display type in the context and start OM SDK tracking of the WebView. The first block copies
     * the context and WebView into locals so the second block works on fixed references.
     */
    public void startOmsdk(View unused, String url) {
        if (webView == null) return;
        ComponentContext finalContext;
        AdWebView target;
        try {
            if (!releaseOnClose) return;
            ComponentContext context = this.context;
            if (context == null) return;

            // Prefers the AdActivity's root layout as the registered ad view and keeps rootView
            // when the activity entry is missing, has another type or has no root layout.
            View targetView = rootView;
            try {
                Object activity = context.get("activity");
                if (activity instanceof AdActivity) {
                    FrameLayout container = ((AdActivity) activity).rootLayout;
                    if (container != null) targetView = container;
                }
            } catch (Exception e2) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "OmsdkUtils resolveFullscreenAdView failed", e2);
            }
            context.put("register_ad_view", targetView);

            VideoHybridHost state = this.bridgeState;
            AdResponse adResponse = state != null ? state.adResponse : null;
            if (adResponse != null && adResponse.getHybridTemplate() != null) {
                this.context.put("only_webview_display_type", Integer.valueOf(adResponse.getHybridTemplate().config.webviewDisplayType));
            }

            finalContext = this.context;
            target = this.webView;
            if (finalContext == null) return;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridBridge] start om failed: ", e));
            return;
        }
        try {
            OMSDKApiProvider omApi = (OMSDKApiProvider) finalContext.get("om_sdk");
            // Tracking starts only when an OM SDK provider is stored under om_sdk; its failure is
            // logged and does not reach the page flow.
            if (omApi != null) omApi.execute("start_webview", target, null, finalContext, true, null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "[HybridBridge] start om webview failed", e);
        }
    }

    @Override
    public void onVideoEvent(VideoActionHandler holder) {
        this.videoView = holder;
        // The instanceof test also works as a null check, so the overlay is updated only when
        // bridge state exists.
        if (bridgeState instanceof VideoHybridHost) {
            ((VideoHybridHost) bridgeState).overlay = holder;
        }
    }

    /**
     * Always logs the show, then sends a hybrid_template_show metric with the start time and
     * duration if a context is present. The ad response is null when bridgeState is unset.
     */
    public void reportShow(long startTime, long duration) {
        ComponentContext context = this.context;
        VideoHybridHost bridgeState = this.bridgeState;
        AdResponse adResponse = bridgeState != null ? bridgeState.adResponse : null;

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[HybridTemplateTracker] template show start_time=" + startTime + " duration=" + duration);

        if (context == null) return;
        try {
            TrackEventData trackEventData = new TrackEventData(adResponse, context,
                            "hybrid_template_show")
                    .addParam("start_time", startTime)
                    .addParam("duration", duration);

            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridTemplateTracker] reportTemplateShow failed: ", t));
        }
    }

    public void registerReleaseTask() {
        if (context == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] register web only release task skipped, context null");
            return;
        }
        // The stored task, when it runs, posts releaseBridge on the main looper one second later.
        context.put(
                "ad_close_release_task",
                (Runnable) () -> new Handler(Looper.getMainLooper()).postDelayed(this::releaseBridge, 1000L)
        );
    }

    public void onRenderError() {
        if (timeoutTimer != null) {
            timeoutTimer.fallback(HybridError.RENDER_ERROR, null);
        }
    }

    /**
     * Turns a WebView navigation into a companion click, but only when a companion index is
     * pending and its scheduled task is still in the map. For example, with pending index 2 and a
     * queued task, the task is removed and cancelled, the index is reset to -1,
     * endcard_companion_index=2 is stored and the click is reported. Because the index is reset, a
     * second jump does nothing.
     */
    public void onCompanionJump(String url) {
        VideoActionHandler marker = videoView;
        if (marker != null) {
            VideoPlayPresenter presenter = marker.presenter;
            try {
                int companionIndex = presenter.pendingCompanionIndex;
                if (companionIndex != -1) {
                    Runnable task = presenter.companionRunnables.remove(Integer.valueOf(companionIndex));
                    if (task != null) {
                        presenter.mainHandler.removeCallbacks(task);
                        presenter.pendingCompanionIndex = -1;
                        ComponentContext presenterContext = presenter.context;
                        if (presenterContext != null) {
                            presenterContext.put("endcard_companion_index", Integer.valueOf(companionIndex));
                        }
                        presenter.handleAdClick("video_companion_click", null);
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [VideoPlayPresenter] onCompanionWebViewJump Failed: ", e));
            }
        }
    }

    public void finishWithError(HybridError error, String message) {
        ComponentContext context = this.context;
        VideoHybridHost bridgeState = this.bridgeState;
        AdResponse adResponse = bridgeState != null ? bridgeState.adResponse : null;

        // For example, HEARTBEAT_LOST with a null message reports code 10002 with its default
        // text.
        if (TextUtils.isEmpty(message)) {
            message = error.errorMessage;
        }

        HybridTemplateTracker.reportFallback(context, adResponse, error.errorCode, message);
        // The bridge state is reset before the switch is posted, so the page's bridge stops acting
        // on the template being replaced.
        if (jumpHandler != null) jumpHandler.resetState();

        BaseFullscreenContainer.ContainerCallback callback = containerCallback;
        // If the template is null, the fallback is only reported and no switch to a default
        // template is requested.
        if (callback != null && template != null) {
            final String finalMessage = message;
            // The default id and message are captured before posting, because release() may null
            // template before the task runs.
            int defId = template.getDefTemplateId();
            // Posting with zero delay runs the container callback on the callback executor's
            // handler after the current work, not inline.
            AdTaskExecutor.callbackExecutor.handler.postDelayed(() -> {
                int code = error.errorCode;
                callback.onActionDetailed(defId, finalMessage, code);
            }, 0L);
        }
    }

    /**
     * Forwards layout changes to the page as an onLayoutChanged event; after release() clears
     * timerBridge they are ignored.
     */
    public void onLayoutChanged(Map<String, Object> map) {
        if (timerBridge != null)
            timerBridge.bridge.sendCta("onLayoutChanged", map);
    }

    /**
     * Each part is nulled after it is released, so a repeated call does nothing. The WebView is
     * removed from its parent before its JavaScript interface is removed.
     */
    public void releaseBridge() {
        if (bridgeHeartbeat != null) {
            bridgeHeartbeat.clear();
            bridgeHeartbeat = null;
        }
        if (bridgeState != null) {
            bridgeState.progressTracker = null;
            bridgeState = null;
        }
        if (jumpHandler != null) {
            jumpHandler.destroy();
            jumpHandler = null;
        }
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.removeJavascriptInterface("ZMATHybridBridge");
            webView = null;
        }
    }

    @Override
    public void release() {
        try {
            if (timeoutTimer != null) {
                HandlerExecutor executor = AdTaskExecutor.callbackExecutor;
                // The pending timeout task is removed by identity from the callback executor's
                // handler queue.
                Runnable timeoutRunnable = timeoutTimer.timeoutTask;
                if (timeoutRunnable != null) {
                    executor.handler.removeCallbacks(timeoutRunnable);
                }
                timeoutTimer = null;
            }
            if (heartbeatView != null) {
                heartbeatView.detach();
                heartbeatView = null;
            }
            // In web-only mode the bridge is only reset here and is freed later by the close task;
            // otherwise it is torn down now.
            if (releaseOnClose) {
                if (jumpHandler != null) jumpHandler.resetState();
            } else {
                releaseBridge();
            }
            timerBridge = null;
            resourceLoader = null;
            pageErrorHandler = null;
            pageLoadHandler = null;
            DebugViewCleaner.removeDebugView(containerLayout);
            containerLayout = null;
            videoView = null;
            template = null;
            style = null;
            context = null;
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridBridge] onDestroy failed: ", t));
        }
        // super.release() sits outside the try, so it runs even when cleanup above throws.
        super.release();
    }
}
