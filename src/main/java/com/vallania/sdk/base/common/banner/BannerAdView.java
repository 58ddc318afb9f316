/*
 * Hosts an HTML ad in a WebView inside a given FrameLayout and reports its life cycle to one
 * BannerCallback. The constructor resolves the page URL from the app settings and the ad response.
 * createWebView builds the view, its client, its click listener and its JS bridge, and load with
 * loadHtml starts the page and, outside static mode, arms TimeoutTask on the callback executor's
 * handler. Page end, load errors, render loss and the timeout come back through BannerBridge,
 * BannerWebViewClient and TimeoutTask. These share readyState, timedOut and finished, so the
 * listener gets at most one onFailure or onFailureWithFlag.
 */
package com.vallania.sdk.base.common.banner;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.SdkUtil;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.JsBridge;
import com.vallania.sdk.base.common.webview.JsEvalTask;
import com.vallania.sdk.base.common.webview.LoadResult;
import com.vallania.sdk.base.common.webview.WebLoadTask;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Banner 广告
 */
public final class BannerAdView implements AdViewHost {
    /**
     * One instance per view, so destroy, page end and main-frame errors can all cancel exactly the
     * delayed run that loadHtml posted.
     */
    public final TimeoutTask timeoutTask;
    /**
     * Starts as the settings' web view base URL and becomes the handleAdUrl result in the
     * constructor; load passes it to loadHtml as the page URL.
     */
    public String baseUrl;
    public BannerCallback listener;
    public FrameLayout container;
    public final AdResponse adResponse;
    public AdWebView webView;
    public BannerBridge bridge;
    public JsBridge jsBridge;
    public BannerWebViewClient webViewClient = null;
    /**
     * Static mode skips the load timeout, makes canShow depend on resume, and makes impression
     * readiness depend on viewReady alone.
     */
    public boolean staticMode = false;
    /**
     * Set by BannerBridge on the first page finish; BannerWebViewClient uses it for the closed
     * flag of onRenderGone.
     */
    public volatile boolean dismissable = false;
    /**
     * Guards both failure callbacks so only the first failure reaches the listener; render-process
     * loss also sets it.
     */
    public boolean finished = false;
    /**
     * Passed unchanged as the closed flag of onFailureWithFlag; false unless assigned.
     */
    public volatile boolean closeOnError = false;
    /**
     * Set by resume, and pause leaves it alone; in static mode canShow returns it.
     */
    public boolean paused = false;
    /**
     * Takes the optional second result of SdkUtil.loadWebView when it is a String.
     */
    public String errorMessage = "";
    /**
     * TimeoutTask flips it once with compareAndSet; after that a late page finish no longer marks
     * the view ready.
     */
    public final AtomicBoolean timedOut = new AtomicBoolean(false);
    public final AdReadyState readyState = new AdReadyState();
    /**
     * Lets createWebView do its setup at most once per instance.
     */
    public boolean webViewCreated = false;

    public BannerAdView(FrameLayout adContainer, AdResponse adResponse, boolean staticMode) {
        this.timeoutTask = new TimeoutTask(this);
        this.container = adContainer;
        this.adResponse = adResponse;
        this.staticMode = staticMode;

        bridge = new BannerBridge(this);
        baseUrl = AppSettingHolder.instance.getWebViewBaseUrl();
        DeveloperLog.LogD("WebAdView webview_base_url="
                + baseUrl);
        // With an empty base URL or no response, baseUrl is left unprocessed and load still uses
        // it as it is.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        if (adResponse == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        int orientation = adResponse.getOrt();
        String handledBaseUrl = SdkUtil
                .handleAdUrl(SdkContextHolder.getInstance().getContext(), baseUrl, orientation,
                        adResponse);
        baseUrl = handledBaseUrl;
        DeveloperLog.LogD("WebAdView pageUrl after handleAdUrl=" +
                baseUrl);
    }

    /**
     * Tears down in order: clears viewReady so isImpressionReady turns false, detaches the web
     * view (by emptying the container, or from its own parent when there is no container),
     * releases the JS bridge, cancels the pending timeout, then destroys the view one second later
     * on the main looper. Exceptions are swallowed so the references below are always cleared.
     */
    @Override
    public void destroy() {
        try {
            readyState.lock.writeLock().lock();
            readyState.lock.writeLock().unlock();
            readyState.setViewReady(false);
            if (container != null) {
                container.removeAllViews();
            } else if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(webView);
                }
            }
            if (jsBridge != null) {
                jsBridge.release();
                jsBridge = null;
            }
            AdTaskExecutor.callbackExecutor.handler.removeCallbacks(timeoutTask);
            // The runnable reads the webView field when it runs, a second later, destroys whatever
            // it finds there and then clears it.
            if (webView != null) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(
                                () -> {
                                    if (webView != null) {
                                        webView.destroy("sdk");
                                    }
                                    webView = null;
                                },
                                1000);
            }
        } catch (Exception e) {
        }
        webViewClient = null;
        listener = null;
        bridge = null;
        container = null;
    }

    /**
     * 不展示，加载失败
     *
     */
    public void notifyError(ComponentError error) {
        if (!finished) {
            finished = true;
            if (listener != null) {
                listener.onFailure(error);
            }
        }
    }

    /**
     * Builds the web view if needed, then loads this.baseUrl as the page, with the argument passed
     * on as loadHtml's second URL. Any exception becomes error 40003, sent with the close flag
     * when canShow is true and as a plain failure otherwise.
     */
    @Override
    public void load(String baseUrl) {
        if (!finished) {
            String pageUrl = this.baseUrl;
            try {
                // createWebView
                createWebView();
                long currentTime = System.currentTimeMillis();
                loadHtml(pageUrl, baseUrl);
            } catch (Exception e) {
                DeveloperLog.LogE(e.getMessage());
                if (canShow()) {
                    ComponentError error = new ComponentError(40003);
                    notifyErrorWithClose(error);
                } else {
                    ComponentError error = new ComponentError(40003);
                    notifyError(error);
                }
            }
        }
    }

    /**
     * 加载广告页面
     */
    public void loadHtml(String preLoadHtmlUrl, String baseUrl) {
        DeveloperLog.LogD("AdView loadBaseUrl:" + preLoadHtmlUrl);
        if (listener != null) {
            listener.onStart();
        }
        Object[] ret = SdkUtil.loadWebView(webView, preLoadHtmlUrl, baseUrl);
        LoadResult loadResult = (LoadResult) ret[0];
        // Any result other than NORMAL fails the ad with 40000 and the result's message, choosing
        // the failure callback by canShow just as load does.
        if (loadResult != LoadResult.NORMAL) {
            if (canShow()) {
                ComponentError error = new ComponentError(40000,
                        loadResult.message);
                notifyErrorWithClose(error);
            } else {
                ComponentError error = new ComponentError(40000,
                        loadResult.message);
                notifyError(error);
            }
            return;
        } else {
            if (!(ret[1] == null || !(ret[1] instanceof String))) {
                errorMessage = (String) ret[1];
            }
            // Only non-static loads get a deadline: TimeoutTask runs after the settings'
            // loadTimeout in milliseconds unless a page finish or a main-frame error removes it
            // first.
            if (!staticMode) {
                AdTaskExecutor.callbackExecutor.handler.postDelayed(timeoutTask,
                        AppSettingHolder.instance.response.loadTimeout);
            }
            WebLoadTask webLoadTask = new WebLoadTask(webView);
            AdTaskExecutor.callbackExecutor.execute(webLoadTask);
        }
    }

    /**
     * Like notifyError, but calls onFailureWithFlag with closeOnError; both share the finished
     * guard, so only the first of the two paths reaches the listener.
     */
    public void notifyErrorWithClose(ComponentError error) {
        if (!finished) {
            finished = true;
            BannerCallback bannerCallback = this.listener;
            if (bannerCallback != null) {
                bannerCallback.onFailureWithFlag(error, this.closeOnError);
            }
        }
    }

    /**
     * Always true outside static mode; in static mode true only after resume has run. For example,
     * a static ad whose load throws before resume gets onFailure, and after resume it gets
     * onFailureWithFlag.
     */
    public boolean canShow() {
        if (staticMode) {
            return paused;
        } else {
            return true;
        }
    }

    /**
     * Marks the client inactive, which BannerWebViewClient consults on render-process loss when
     * checkActive is set, and posts the pauseAd script to the bridge's web view.
     */
    @Override
    public void pause() {
        if (webViewClient != null) {
            webViewClient.active = false;
        }
        if (jsBridge != null) {
            AdWebView bridgeWebView = jsBridge.webView;
            if (bridgeWebView != null && !TextUtils.isEmpty("javascript:pauseAd()")) {
                DeveloperLog.LogD("WebViewUtil:sendEvent", "javascript:pauseAd()");
                bridgeWebView.post(new JsEvalTask(bridgeWebView, "javascript:pauseAd()"));
            }
        }
    }

    /**
     * Mirror of pause that also sets paused, the flag canShow reports in static mode, and posts
     * resumeAd.
     */
    @Override
    public void resume() {
        paused = true;
        if (webViewClient != null) {
            webViewClient.active = true;
        }
        if (jsBridge != null) {
            AdWebView bridgeWebView = jsBridge.webView;
            if (bridgeWebView != null && !TextUtils.isEmpty("javascript:resumeAd()")) {
                DeveloperLog.LogD("WebViewUtil:sendEvent", "javascript:resumeAd()");
                bridgeWebView.post(new JsEvalTask(bridgeWebView, "javascript:resumeAd()"));
            }
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * False once finished or without a response. Non-static ads need dataReady, plus viewReady
     * when the impression condition is finish_and_imp; static ads need only viewReady.
     */
    @Override
    public boolean isImpressionReady() {
        if (finished) {
            return false;
        }
        if (adResponse == null) {
            return false;
        }
        if (!staticMode) {
            boolean dataReady;
            if ("finish_and_imp"
                    .equals(adResponse.getImpConditionType())) {
                dataReady = readyState.isReady();
            } else {
                readyState.lock.readLock().lock();
                try {
                    dataReady = readyState.dataReady;
                } finally {
                    readyState.lock.readLock().unlock();
                }
            }
            return dataReady;
        }
        readyState.lock.readLock().lock();
        try {
            return readyState.viewReady;
        } finally {
            readyState.lock.readLock().unlock();
        }
    }

    /**
     * Builds an AdWebView on the SDK context with a black background and fills the container with
     * it. It then installs a BannerWebViewClient tied to bridge, a click listener, and the JS
     * bridge under the name sdk. Any exception fails the ad with 40003 and the close flag;
     * webViewCreated then stays false, so a later call tries again.
     */
    @Override
    public void createWebView() {
        try {
            if (webViewCreated) {
                return;
            }

            webView = new AdWebView(SdkContextHolder.getInstance().getContext());
            final AdWebView webView = this.webView;
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setBackgroundColor(Color.BLACK);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Without a container the view is built but not attached; destroy then detaches it
            // from whatever parent it has.
            if (this.container != null) {
                this.container.addView(webView, layoutParams);
            }
            webViewClient = new BannerWebViewClient(this, this.bridge, adResponse, staticMode,
                    baseUrl);
            webView.setWebViewClient(webViewClient);
            webView.setOnClickListener(new BannerClickListener(this));
            // An existing JS bridge is reused and rebound to this host and the new view.
            if (this.jsBridge == null) {
                this.jsBridge = new JsBridge();
            }
            this.jsBridge.host = this;
            this.jsBridge.webView = webView;
            this.jsBridge.interfaceName = "sdk";
            webView.addJavascriptInterface(this.jsBridge, "sdk");
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webViewCreated = true;
        } catch (Exception e) {
            DeveloperLog.LogE(e.getMessage());
            ComponentError error = new ComponentError(40003);
            notifyErrorWithClose(error);
        }
    }

    /**
     * Null before createWebView succeeds and after destroy's delayed cleanup.
     */
    @Override
    public View getAdView() {
        return this.webView;
    }

    @Override
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Must be set before load so onStart and later events reach the caller; destroy clears it.
     */
    @Override
    public void setAdWebViewListener(BannerCallback bannerCallback) {
        this.listener = bannerCallback;
    }
}
