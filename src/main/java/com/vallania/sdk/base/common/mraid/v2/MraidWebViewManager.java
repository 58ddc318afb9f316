/*
 * Owns the main and secondary MraidWebView of one MRAID ad and drives loading. loadPage creates
 * the main view on first use, merges the MRAID script into the Base64 page through AsyncTask,
 * loads the result under the given base URL and arms the load timeout. Its dispatcher and timeout
 * task are created once and shared with every view it builds, so errors, progress and timeouts all
 * reach the same adListener as events. The destroy methods clear their field first and then hand
 * teardown to the callback executor.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.content.Context;
import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.BannerCallback;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.AsyncTask;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.log.DeveloperLog;
import com.vallania.sdk.base.common.mraid.v2.event.ComponentErrorEvent;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.webview.WebViewUtils;
import com.vallania.sdk.flow.model.ComponentError;

import java.io.Serializable;

public final class MraidWebViewManager {
    public final MraidStateHolder stateHolder;
    public final Context context;

    /**
     * Compared by identity in onPageFinished to mark PlayEvents from this view; it is paused,
     * resumed and destroyed alongside the main view.
     */
    public MraidWebView secondaryWebView;

    public final MraidEventListener adListener;
    public final MraidAdConfig adConfig;

    public MraidWebView mainWebView;
    public final BannerHolder bannerHolder;

    public final MraidEventDispatcher eventDispatcher;

    /**
     * One instance per manager, so removeCallbacks in onPageFinished cancels exactly what loadPage
     * posted.
     */
    public final LoadTimeoutTask timeoutTask;

    public MraidWebViewManager(
            MraidEventListener adListener,
            Context context,
            MraidAdConfig adConfig,
            BannerHolder bannerHolder,
            MraidStateHolder stateHolder
    ) {
        this.adListener = adListener;

        this.context = context;
        this.adConfig = adConfig;
        this.bannerHolder = bannerHolder;

        this.stateHolder = stateHolder;

        this.eventDispatcher = new MraidEventDispatcher(this);
        this.timeoutTask = new LoadTimeoutTask(this);

    }

    // returns the merged html, or the exception that stopped the merge
    public final Serializable mergeContentSafely(MraidWebView webView, String html) {
        // Returning the exception as a value lets the AsyncTask callback rethrow it and report it
        // as error 40003.
        try {

            // A mraidJsMode above 0 includes the script; 0 or less only strips the {MRAID_JS}
            // placeholder.
            boolean includeMraidJs = adConfig.mraidJsMode > 0;
            return webView.mergeMraidJs(html, includeMraidJs);

        } catch (Exception e) {
            return e;
        }
    }

    /**
     * Clears the field before posting, so callers see null at once and a second call does nothing;
     * the posted destroy swallows its own exceptions.
     */
    public final void destroySecondaryWebView() {

        MraidWebView secondaryWebView = this.secondaryWebView;
        if (secondaryWebView == null) {
            return;
        }

        this.secondaryWebView = null;
        AdTaskExecutor.callbackExecutor.execute(
                () -> {

                    try {
                        secondaryWebView.destroy();
                    } catch (Exception e) {
                        // pass
                    }

                }
        );

    }

    /**
     * Loads one page into the main view: url serves both as the base URL and as the intercept
     * prefix, html must be Base64, and page becomes the JavaScript bridge object.
     */
    public final void loadPage(String url, String html, MraidAd page) {

        // After destruction, a load request is ignored without any event.
        if (stateHolder.destroyed) {
            return;
        }

        // The main view is built once and reused by later loads until destroyMainWebView clears
        // it.
        if (mainWebView == null) {

            MraidWebView webView = new MraidWebView(
                    context, false
            );
            webView.setHandler(eventDispatcher);
            this.mainWebView = webView;

        }

        // Input that is not Base64-like is rejected with error 30107 before any listener setup or
        // timeout is started.
        boolean isBase64Like = WebViewUtils.isBase64Like(html);
        if (!isBase64Like) {

            ComponentError error = new ComponentError(30107, "URL is not base64-like");
            ComponentErrorEvent event = new ComponentErrorEvent(error);
            adListener.onEvent(event);

            return;
        }

        try {

            MraidWebView webView = mainWebView;
            if (webView == null) throw new NullPointerException("WebView is null");

            BannerCallback bannerListener = bannerHolder.callback;
            if (bannerListener != null) {
                bannerListener.onStart();
            }

            // The page is stored for the PlacementEvent and exposed to script as MASTMRAIDWebView;
            // freeze removes that bridge again.
            webView.listener = page;
            webView.addJavascriptInterface(
                    page, "MASTMRAIDWebView"
            );

            AsyncTask task = new AsyncTask(
                    () -> mergeContentSafely(webView, html)
            );
            // A Throwable result, such as a missing MRAID script, is rethrown and reported as
            // error 40003 with its message. Otherwise the intercept prefix is set first and the
            // merged HTML is loaded under the base URL.
            task.callback = given -> {
                try {

                    Serializable result = (Serializable) given;
                    if (result instanceof Throwable) {
                        Throwable error = (Throwable) result;
                        throw error;
                    }

                    String content = (String) result;

                    webView.setInterceptBaseUrl(url);
                    webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);

                } catch (Throwable e) {

                    ComponentError error = new ComponentError(
                            40003,
                            e.getMessage()
                    );
                    adListener.onEvent(new ComponentErrorEvent(error));

                }
            };

            // When the task does not start, the outer catch reports 40003 with the message
            // "mergeContent failed", and no timeout is posted.
            if (!task.start()) {
                throw new RuntimeException("mergeContent failed");
            }

            // postDelayed treats this setting as milliseconds; the timer starts now, before the
            // merged content has even been loaded.
            int timeout = AppSettingHolder.instance.response.mraidLoadTimeout;

            DeveloperLog.LogD("MraidWebViewManager loadPage, timeout:" + timeout);

            // With noLoadTimeout set, LoadTimeoutTask is never posted, so a page that never
            // finishes produces no timeout event.
            if (!adConfig.noLoadTimeout) {

                HandlerExecutor executor = AdTaskExecutor.callbackExecutor;
                executor.handler.postDelayed(
                        timeoutTask, timeout
                );

            }

        } catch (Throwable error) {

            // Any setup failure, including the null main view, is logged and reported to the
            // listener as error 40003 carrying the exception message.
            DeveloperLog.LogE(error.getMessage());

            ComponentError componentError = new ComponentError(
                40003,
                error.getMessage()
            );

            ComponentErrorEvent event = new ComponentErrorEvent(componentError);
            adListener.onEvent(event);

        }
    }

    /**
     * Clears the field first, then runs freeze on the callback executor; freeze itself schedules
     * the final destroy.
     */
    public final void destroyMainWebView() {

        MraidWebView mainWebView = this.mainWebView;
        if (mainWebView == null) {
            return;
        }

        this.mainWebView = null;
        AdTaskExecutor.callbackExecutor.execute(mainWebView::freeze);

    }

    /**
     * Pauses whichever of the two views exist; a missing view is skipped.
     */
    public final void pauseWebViews() {

        WebView webView = mainWebView;
        if (webView != null) {
            webView.onPause();
        }

        webView = secondaryWebView;
        if (webView != null) {
            webView.onPause();
        }

    }

    /**
     * Resumes whichever of the two views exist, mirroring pauseWebViews.
     */
    public final void resumeWebViews() {

        WebView webView = mainWebView;
        if (webView != null) {
            webView.onResume();
        }

        webView = secondaryWebView;
        if (webView != null) {
            webView.onResume();
        }

    }

}
