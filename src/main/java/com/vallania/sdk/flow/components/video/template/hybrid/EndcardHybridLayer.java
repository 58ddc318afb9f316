/*
 * Shows an H5 end card template in a WebView as a TemplateLayer. render stores the template for
 * templateId, creates a HybridReadinessGuard whose callback is reportFallback, and adds an empty
 * container. startHybrid then runs once: it finds the template directory in HybridRegistry, builds
 * the WebView through HybridPageLoader, wires the JS bridge and the native end card bridge with
 * its CTA popup gate and notifier, and starts the load. Setup failures are handed to the guard's
 * fallback. dispose cancels the pending timeout and drops the layer's references to views, bridges
 * and callbacks.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.util.ControlStyle;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.EcTemplate;
import com.vallania.sdk.base.network.bean.EcTemplateNav;
import com.vallania.sdk.base.network.bean.HybridTemplateConfig;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.EndCardCtaPopupController;
import com.vallania.sdk.flow.components.endcard.EndCardEventHandler;
import com.vallania.sdk.flow.components.endcard.EndCardEventListener;
import com.vallania.sdk.flow.components.endcard.template.EndCardTemplateHelper;
import com.vallania.sdk.flow.components.endcard.template.TemplateLayer;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.helper.ViewActivityFinder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridEndcardBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.MethodRegistry;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.components.video.template.style.model.WidgetStyleNav;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.File;

import org.json.JSONObject;

public final class EndcardHybridLayer implements TemplateLayer {
    /**
     * Selects the widget style set in applyStyleAsync: 2 picks variantWidgetStyle, and any other
     * value picks widgetStyle.
     */
    public final int styleVariant;
    /**
     * Key for looking up this layer's EcTemplate in the AdResponse in canShow and render; it is
     * also passed to HybridPageLoader.
     */
    public final int templateId;

    public String templateName = "endcard1";
    public AdResponse adResponse;
    /**
     * Anchor for widget styling and for finding the CTA popup gate's Activity. applyStyleAsync and
     * onLayerEvent do nothing while it is null, and startHybrid hands it to the native bridge only
     * when it is a FrameLayout.
     */
    public View rootView;
    /**
     * Shared flow context. When it is null, reportFallback and reportTemplateShow skip their
     * tracking events.
     */
    public ComponentContext flowContext;
    public EcTemplate ecTemplate;
    public EndCardEventListener endcardListener;

    /**
     * The loader, WebView and bridges below are created in startHybrid and dropped in dispose.
     */
    public HybridPageLoader hybridLoader;
    public AdWebView webView;

    public HybridBridge jsBridge;

    public MethodRegistry bridgeHelper;

    public HybridEndcardBridge nativeBridge;

    public EndCardCtaPopupController ctaPopupGate;
    /**
     * Built in render with reportFallback as its callback. HybridLoadListener posts its
     * timeoutTask when loading starts, and dispose removes that task.
     */
    public HybridReadinessGuard timeoutTimer;

    // Render 构造出来的外层容器，WebView 挂载需要
    public FrameLayout container;

    /**
     * Set to reportRenderError in startHybrid and handed to the WebView as its load callback.
     */
    public HybridReadyListener loadCallback;

    // 防止重复执行 startHybrid()
    public boolean started = false;
    // 降级时投递执行
    public Runnable pendingRunnable;

    public EndcardHybridLayer(int styleVariant, int templateId) {
        this.styleVariant = styleVariant;
        this.templateId = templateId;
    }

    /**
     * True only when the response has a template for this templateId and that template's render
     * type is a hybrid type. A null response gives false.
     */
    @Override public final boolean canShow(AdResponse adResponse) {
        if (adResponse == null) return false;
        EcTemplate ecTemplate = adResponse.getEcTemplateById(templateId);
        return ecTemplate != null && EcTemplate.isHybridType(ecTemplate.renderType);
    }

    @Override public final int getTemplateId() { return templateId; }

    /**
     * The H5 message listener built in startHybrid reads this field when each message arrives, so
     * a listener set later still receives companion jumps.
     */
    @Override public final void setEndCardListener(EndCardEventHandler listener) {
        this.endcardListener = listener;
        // 桥接器在 startHybrid() 中创建；如果已经创建就同步更新 listener
        if (nativeBridge != null) {
            nativeBridge.endCardListener = listener;
        }
    }

    /**
     * Must run before startHybrid, which returns without loading while container or timeoutTimer
     * is null. A null response leaves ecTemplate null, so startHybrid later falls back with
     * HTML_EMPTY.
     */
    @Override public final void render(FrameLayout root,
                                  BaseFullscreenContainer.ContainerCallback callback,
                                  AdResponse adResponse) {
        this.adResponse = adResponse;
        this.ecTemplate = adResponse != null
                ? adResponse.getEcTemplateById(templateId)
                : null;

        // 页面加载超时（秒），默认 3
        int timeoutSec = ecTemplate != null ? ecTemplate.config.loadTimeoutSec : 0;
        if (timeoutSec <= 0) timeoutSec = 3;
        // For example, loadTimeoutSec 5 gives 5000 ms, while 0, a negative value or a missing
        // template gives 3000 ms.
        long timeoutTime = timeoutSec * 1000L;
        timeoutTimer = new HybridReadinessGuard(this::reportFallback, timeoutTime);

        // 创建 WebView 容器
        Context context = root.getContext();
        // startHybrid adds the WebView to this container later, so getView has a view to return
        // before loading starts.
        container = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final boolean isMainImage() {
        return false;
    }

    /**
     * Posting to rootView runs onLayerEvent later on the view's UI thread. Nothing is posted when
     * the template or rootView is missing or the chosen style has no widgets, and any exception is
     * logged and dropped.
     */
    public final void applyStyleAsync() {
        try {
            if (ecTemplate == null || rootView == null) return;
            // 按 styleVariant 选取 ecTemplate 预取的控件样式
            WidgetStyleNav styleConfig;
            if (styleVariant == 2) {
                styleConfig = ecTemplate.config.variantWidgetStyle;
            } else {
                styleConfig = ecTemplate.config.widgetStyle;
            }

            if (styleConfig == null || styleConfig.widgets.isEmpty()) return;
            final WidgetStyleNav style = styleConfig;
            rootView.post(() -> onLayerEvent(style));
        } catch (Throwable e) {
            VallaniaLog.log(AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] applyWidgetStyle failed: ", e));
        }
    }

    /**
     * Serializes the ad response and, when the template has templateJson, adds it under
     * "ec_template". An error while adding is ignored, so the page still gets the base response
     * JSON. startHybrid calls this through its OfferSupplier.
     */
    public static String buildTemplateJson(AdResponse response, EcTemplate ecTemplate) {
        JSONObject object = AdResponse.toJsonObject(response);
        if (ecTemplate != null) {
            try {
                JSONObject templateJson = ecTemplate.templateJson;
                if (templateJson != null) {
                    object.put("ec_template", templateJson);
                }
            } catch (Throwable ignored) {
            }
        }
        return object.toString();
    }

    /**
     * Turns a ControlStyle into FrameLayout gravity and pixel margins. Widgets whose params are
     * not FrameLayout.LayoutParams keep their position, and any exception is logged.
     */
    public static void applyWidget(View widget, ControlStyle style, float density,
                                    boolean applyVisibility) {
        if (widget == null || style == null) return;
        try {
            // Visibility 1 shows the widget, any other value hides it with GONE, and null leaves
            // it unchanged. This runs before the layout params check, so it applies to widgets in
            // any kind of parent.
            if (applyVisibility) {
                Integer visibility = style.visibility;
                if (visibility != null) {
                    widget.setVisibility(visibility.intValue() != 1 ? View.GONE : View.VISIBLE);
                }
            }
            ViewGroup.LayoutParams lp = widget.getLayoutParams();
            if (!(lp instanceof FrameLayout.LayoutParams)) return;
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            int gravity = 0;
            // "left" is checked before "right", so an anchor naming both is start-aligned. An
            // anchor naming neither centers the widget horizontally with zero side margins. The
            // margin on the unused side is zeroed so an old value cannot shift the widget.
            if (style.anchor.contains("left")) {
                gravity |= Gravity.START;
                // Margins are dp values scaled by density and rounded: marginLeft 12 at density
                // 2.75 gives 33 px.
                flp.leftMargin = Math.round(style.marginLeft * density);
                flp.rightMargin = 0;
            } else if (style.anchor.contains("right")) {
                gravity |= Gravity.END;
                flp.rightMargin = Math.round(style.marginRight * density);
                flp.leftMargin = 0;
            } else {
                gravity |= Gravity.CENTER_HORIZONTAL;
                flp.leftMargin = 0;
                flp.rightMargin = 0;
            }
            // The vertical axis follows the same rules: "top" takes priority over "bottom", and
            // naming neither centers the widget vertically.
            if (style.anchor.contains("top")) {
                gravity |= Gravity.TOP;
                flp.topMargin = Math.round(style.marginTop * density);
                flp.bottomMargin = 0;
            } else if (style.anchor.contains("bottom")) {
                gravity |= Gravity.BOTTOM;
                flp.bottomMargin = Math.round(style.marginBottom * density);
                flp.topMargin = 0;
            } else {
                gravity |= Gravity.CENTER_VERTICAL;
                flp.topMargin = 0;
                flp.bottomMargin = 0;
            }
            flp.gravity = gravity;
            widget.setLayoutParams(flp);
        } catch (Throwable e) {
            VallaniaLog.log(AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] applyWidget failed: ", e));
        }
    }

    /** layer 销毁时清理 WebView / JS 桥 / 回调引用 */
    @Override public final void dispose() {try {
        VallaniaLog.log(AdLogEvent.CUSTOM,"[HybridBridge] EndcardHybridLayer destroy");

        // Removes the timeout from the same handler that HybridLoadListener.onStart posted it to,
        // so a late timeout cannot reach the fallback after teardown.
        if (timeoutTimer!=null){
            HandlerExecutor instance = AdTaskExecutor.callbackExecutor;
            Runnable timeoutTask = timeoutTimer.timeoutTask;
            if (timeoutTask!=null){
                instance.handler.removeCallbacks(timeoutTask);
            }
            // With this field null, the owner lambda given to HybridLoadListener returns null, so
            // later load callbacks do nothing; reportRenderError also does nothing.
            timeoutTimer=null;
        }

        // 销毁 JS 桥
        if (jsBridge != null) {
            jsBridge.destroy();
            jsBridge = null;
        }

        // 销毁 WebView
        if (webView != null) {
            // Detaches the WebView from its parent and removes the JS interface under the name
            // that startHybrid registered.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.removeJavascriptInterface("ZMATHybridBridge");
            webView = null;
        }

        if(bridgeHelper!=null){
            bridgeHelper.clear();
            bridgeHelper=null;
        }

        if (ctaPopupGate != null) {
            ctaPopupGate.release();
            ctaPopupGate = null;
        }

        // started stays true, so startHybrid will not run again on this instance after dispose.
        hybridLoader = null;
        loadCallback = null;
        nativeBridge = null;
        endcardListener = null;
        pendingRunnable = null;

        container = null;
        rootView = null;
        adResponse = null;
        ecTemplate = null;
        flowContext = null;
    } catch (Throwable e) {
        VallaniaLog.log(AdLogEvent.CUSTOM,
                LogMessages.concat("[HybridBridge] onDestroy failed: ", e));
    }}

    /**
     * Uses the error's own message when errorMsg is null or empty; for example, RENDER_ERROR with
     * a null message is tracked with RENDER_ERROR's errorMessage. Tracking is skipped without a
     * flow context and its failures are only logged, so the JS bridge reset and pendingRunnable
     * below still happen.
     */
    public final void reportFallback(HybridError error, String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) errorMsg = error.errorMessage;

        ComponentContext context = flowContext;
        AdResponse adResponse = this.adResponse;
        int errorCode = error.errorCode;
        String finalErrorMsg = errorMsg;

        VallaniaLog.log(AdLogEvent.CUSTOM,
                "[HybridTemplateTracker] ec fallback code=" + errorCode + " msg=" + finalErrorMsg);

        if (context != null) {
            try {
                TrackEventData event = new TrackEventData(adResponse, context, "ec_hybrid_template_fallback")
                        .addParam("error_code", errorCode)
                        .addParam("error_msg", finalErrorMsg);
                TrackManager.getInstance().postEvent(event);
            } catch (Throwable e) {
                VallaniaLog.log(AdLogEvent.CUSTOM,
                        LogMessages.concat("[HybridTemplateTracker] reportEcFallback failed: ", e));
            }
        }

        if(jsBridge != null) {
            // 重置JS桥
            jsBridge.resetState();
        }
        // pendingRunnable is handed to the callback executor rather than run inline.
        if (pendingRunnable != null) {
            AdTaskExecutor.callbackExecutor.execute(pendingRunnable);
        }
    }

    /**
     * Passed to HybridComponents in startHybrid as the show callback. endcard_type is read from
     * the flow context and becomes 0 when it is missing or not an Integer.
     */
    public final void reportTemplateShow(long startTime, long duration) {
        ComponentContext context = flowContext;
        AdResponse adResponse = this.adResponse;
        VallaniaLog.log(AdLogEvent.CUSTOM,
                "[HybridTemplateTracker] ec template show start_time=" + startTime + " duration=" + duration);
        if (context == null) return;

        try {
            Object typeObj = context.get("endcard_type");
            int EndcardType = typeObj instanceof Integer ? (int) typeObj : 0;

            TrackEventData event = new TrackEventData(adResponse, context, "ec_hybrid_template_show")
                    .addParam("endcard_type", EndcardType) // 类型
                    .addParam("start_time", startTime) // 展示开始时间戳
                    .addParam("duration", duration); // 展示时长
            TrackManager.getInstance().postEvent(event);
        } catch (Throwable e) {
            VallaniaLog.log(AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridTemplateTracker] reportEcTemplateShow failed: ", e));
        }
    }

    /**
     * Needs nativeBridge, so startHybrid calls it right after creating that bridge. The gate is
     * kept here so dispose can release it, and it is also set on the bridge. An exception in init
     * leaves both unset.
     */
    public final void attachCtaPopupGate() {
        try {
            if (nativeBridge == null) return;
            // rootView is preferred as the anchor. With no anchor at all, the gate is initialized
            // with a null activity.
            View anchor = rootView != null ? rootView : container;
            Activity activity = null;
            if (anchor != null) {
                Context ctx = anchor.getContext();
                // Unwraps ContextWrapper layers until it reaches an Activity or a context that is
                // not a wrapper. When no Activity is found this way, ViewActivityFinder searches
                // from the view.
                while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
                    ctx = ((ContextWrapper) ctx).getBaseContext();
                }
                activity = (ctx instanceof Activity) ? (Activity) ctx : ViewActivityFinder.findActivity(anchor);
            }
            StyleConfig style = flowContext != null
                    ? (StyleConfig) flowContext.get("template_style")
                    : null;
            EndCardCtaPopupController gate = new EndCardCtaPopupController();
            gate.init(activity, flowContext, adResponse, style);
            ctaPopupGate = gate;
            nativeBridge.ctaPopup = gate;
        } catch (Throwable t) {
            VallaniaLog.log(AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] attachCtaPopupGate failed: ", t));
        }
    }



    /**
     * Applies the close, nav, ad logo and disclaimer styles by view id. Close and nav are only
     * repositioned, while the ad logo and disclaimer can also be shown or hidden. The top safe
     * area is applied last, after the margins are set.
     */
    public final void onLayerEvent(WidgetStyleNav style) {
        View root = rootView;
        if (root == null) return;
        float density = root.getResources().getDisplayMetrics().density;

        ControlStyle closeCfg = (ControlStyle) style.widgets.get("close");
        applyWidget(root.findViewById(R.id.ad_close), closeCfg, density, false);

        ControlStyle navCfg = (ControlStyle) style.widgets.get("nav");
        if (navCfg == null) {
            // A template without a "nav" style places the nav button using the close button's
            // style.
            navCfg = closeCfg;
        }
        applyWidget(root.findViewById(R.id.endcard_nav_button_root), navCfg, density, false);

        ControlStyle adLogoCfg = (ControlStyle) style.widgets.get("adlogo");
        applyWidget(root.findViewById(R.id.ed_ad_icon), adLogoCfg, density, true);

        ControlStyle disclaimerCfg = (ControlStyle) style.widgets.get("disclaimer");
        applyWidget(root.findViewById(R.id.disclaimerMenu), disclaimerCfg, density, true);

        // 应用 TopSafeArea 安全区域
        EndCardTemplateHelper.applyTopSafeArea(root);
    }

    /**
     * Handed to the WebView as loadCallback. It goes through the guard, so once dispose has nulled
     * timeoutTimer, a late render error is ignored.
     */
    public final void reportRenderError() {
        // 渲染出错时立即降级
        HybridReadinessGuard hybridReadinessGuard = timeoutTimer;
        if (hybridReadinessGuard != null) {
            hybridReadinessGuard.fallback(HybridError.RENDER_ERROR, null);
        }
    }

    /**
     * started is set before any check, so even a call that returns early, such as one made before
     * render, blocks all later attempts.
     */
    public final void startHybrid() {
        if (started) return;
        started = true;

        HybridReadinessGuard hybridReadinessGuard = timeoutTimer;
        try {
            if (container == null || hybridReadinessGuard == null) return;
            // A missing template or a non-hybrid render type falls back with HTML_EMPTY.
            if (ecTemplate == null || !EcTemplate.isHybridType(ecTemplate.renderType)) {
                hybridReadinessGuard.fallback(HybridError.HTML_EMPTY, null);
                return;
            }

            // 从 registry 按 key 取模板目录
            HybridRegistry registry = HybridRegistry.INSTANCE;
            String templateKey = ecTemplate.templateKey;
            // A null or empty templateKey, or a key with no registered directory, also falls back
            // with HTML_EMPTY.
            File workDir = TextUtils.isEmpty(templateKey) ? null : registry.templateDirs.get(templateKey);
            if (workDir == null) {
                hybridReadinessGuard.fallback(HybridError.HTML_EMPTY, null);
                return;
            }

            Context context = container.getContext();

            // adUnitId / adType 从 AdResponse 取（HybridPageLoader 依赖）
            String adUnitId = adResponse != null ? adResponse.getAdUnitId() : null;
            AdType adType = adResponse != null ? AdType.fromString(adResponse.getAdType()) : null;

            // TemplateJsonProvider：闭包懒读 adResponse + ecTemplate
            final AdResponse adResponseRef = adResponse;
            final EcTemplate ecTemplateRef = ecTemplate;
            // The provider uses the response and template held at this moment, so later
            // reassignment of the fields does not reach it.
            OfferSupplier provider = () -> buildTemplateJson(adResponseRef, ecTemplateRef);

            // 创建 Loader
            loadCallback = this::reportRenderError;
            hybridLoader = new HybridPageLoader(
                    templateId,
                    provider,
                    adUnitId,
                    adType,
                    templateName,
                    flowContext
            );

            // H5 消息转发给 endcard 监听器
            HybridMessageListener messageListener = tag -> {
                // Every H5 message is forwarded as onCompanionJump, whatever its tag.
                EndCardEventListener listener = endcardListener;
                if (listener != null) {
                    listener.onCompanionJump();
                }
            };

            // 创建 WebView
            webView = hybridLoader.createWebView(context, workDir, loadCallback, null, messageListener);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Fills the container created in render.
            container.addView(webView, lp);

            // 绑定触摸监听，记录点击坐标
            TouchCoordinateHelper.bindTouchListener(webView, (x, y) -> TouchCoordinateHelper.recordClickPosition(flowContext, x, y));

            // JS 桥
            jsBridge = new HybridBridge();

            // 从配置读取心跳参数
            EcTemplateNav navConfig = ecTemplate.config;
            // For example, heartbeatIntervalSec 2 gives 2000 ms, and a value of 0 or less sets the
            // interval to 0.
            jsBridge.heartbeatIntervalMs = navConfig.heartbeatIntervalSec > 0 ? navConfig.heartbeatIntervalSec * 1000L : 0L;
            jsBridge.retryCount = navConfig.retryCount;

            // nativeBridge must exist before attachCtaPopupGate runs, since that method returns
            // early without it, and before MethodRegistry wraps it.
            nativeBridge = new HybridEndcardBridge(flowContext, adResponse, rootView instanceof FrameLayout ? (FrameLayout) rootView : null);
            nativeBridge.endCardListener = endcardListener;
            // 创建 CTA 弹层闸门
            attachCtaPopupGate();

            MethodRegistry bridgeHelper = new MethodRegistry(nativeBridge);
            this.bridgeHelper = bridgeHelper;
            HybridBridge jsBridge = this.jsBridge;
            jsBridge.registry = bridgeHelper;

            HybridComponents hybridComponents = new HybridComponents(
                    jsBridge, hybridReadinessGuard, this::reportTemplateShow);
            // The bridge gets its WebView and host before it is exposed to JavaScript on the line
            // below.
            jsBridge.webView = webView;
            jsBridge.host = hybridComponents;
            webView.addJavascriptInterface(jsBridge, "ZMATHybridBridge");

            HybridNotifier hybridNotifier = null;
            HybridEndcardBridge endcardBridge = nativeBridge;
            EcTemplate ecTemplate = this.ecTemplate;
            // Unlike jsBridge, this config keeps the interval in seconds and uses the retry count
            // as the miss threshold.
            HybridTemplateConfig config = new HybridTemplateConfig();
            if (ecTemplate != null) {
                EcTemplateNav ecTemplateNav2 = ecTemplate.config;
                config.heartbeatInterval = ecTemplateNav2.heartbeatIntervalSec;
                config.heartbeatMissThreshold = ecTemplateNav2.retryCount;
            }
            config.vProInterval = 0;
            if (jsBridge != null) {
                hybridNotifier = new HybridNotifier(jsBridge, config);
            }
            endcardBridge.notifier = hybridNotifier;

            // 开始加载页面
            hybridLoader.loadAsync(workDir, webView, new HybridLoadListener(() -> timeoutTimer));
        } catch (Throwable e) {
            VallaniaLog.log(AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] startHybrid failed: ", e));
            // Any exception during setup also falls back with HTML_EMPTY.
            if (hybridReadinessGuard != null) {
                hybridReadinessGuard.fallback(HybridError.HTML_EMPTY, null);
            }
        }
    }
}
