/*
 * WebView subclass that hosts one MRAID ad page: it prepares the page HTML with the MRAID script,
 * runs JavaScript on the main thread, and tears itself down in two stages. Its MraidWebViewClient
 * forwards navigation, progress and errors through the handler that the manager sets with
 * setHandler; while no handler is set, those events are dropped. freeze detaches and disables the
 * view, then posts a WebViewDestroyTask to run 1000 ms later on the callback executor, and the
 * frozen flag turns later freeze and script calls into no-ops.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.MraidJsProvider;
import com.vallania.sdk.base.common.mraid.v2.event.PlacementEvent;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;

public final class MraidWebView extends AdWebView {
    public static final int DEFAULT_SCROLL_STYLE = 0;

    /**
     * Set at the end of freeze and read by freeze and evaluateJsSafely, including inside the
     * posted lambda, so no script is evaluated once teardown has completed.
     */
    public boolean frozen;
    public final MraidWebViewClient webViewClient;

    public WebViewEventHandler handler;

    /**
     * Prefix of request URLs that the client answers with an empty body instead of loading;
     * loadPage sets it to the page's base URL. It is volatile because WebView calls
     * shouldInterceptRequest, which reads it, on a background thread.
     */
    public volatile String interceptBaseUrl;

    /**
     * When true, the client serves the bundled MRAID script for mraid.js requests; the manager
     * creates its main view with false.
     */
    public final boolean inlineMraid;
    /**
     * Page object set by loadPage; it is sent in the PlacementEvent when the view is attached
     * while shown.
     */
    public MraidAd listener;

    public MraidWebView(Context context, boolean inlineMraid) {
        super(context);

        this.handler = null;

        this.inlineMraid = inlineMraid;
        this.webViewClient = new MraidWebViewClient(this);

        setWebViewClient(webViewClient);
        setScrollBarStyle(DEFAULT_SCROLL_STYLE);

        // Takes this named interface off the page's JavaScript bridge so page script cannot reach
        // it.
        removeJavascriptInterface("searchBoxJavaBridge_");

        setOnClickListener(
                new MraidWebViewClickListener(this)
        );

    }

    /**
     * Decodes the Base64 page and replaces every {MRAID_JS} placeholder either with the bundled
     * script wrapped in a script tag or with nothing. For example, with include true and a decoded
     * body of <head>{MRAID_JS}</head>, the result is <head><script>…</script></head>. An empty or
     * missing script throws, and mergeContentSafely turns that into an error value.
     */
    public final String mergeMraidJs(String html_base64, boolean include) {

        String html = new String(Base64.decode(html_base64, Base64.DEFAULT));

        // Falls back to the SDK-wide context when the view has none, so the script lookup still
        // gets a Context.
        Context context = getContext();
        if (context == null) {
            context = SdkContextHolder.getInstance().getContext();
        }

        if (include) {

            String mraidJs = MraidJsProvider.getMraidJs(context);
            if (!TextUtils.isEmpty(mraidJs)) {
                mraidJs = "<script>" + mraidJs + "</script>";
                return html.replace("{MRAID_JS}", mraidJs);
            }

            throw new RuntimeException("mraidJs is null");

        }

        return html.replace("{MRAID_JS}", "");

    }

    public final void freeze() {
        if (frozen) {
            return;
        }

        // Any step on a half torn-down view may throw; the failure is logged and the delayed
        // destroy is still scheduled.
        try {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup)
                ((ViewGroup) viewParent).removeView(MraidWebView.this);

            stopLoading();
            removeAllViews();

            // Clearing both clients stops further callbacks from reaching the manager during
            // teardown.
            setWebViewClient(null);
            setWebChromeClient(null);

            // Removes the bridge that loadPage added under this name, so page script can no longer
            // call the page object.
            removeJavascriptInterface("MASTMRAIDWebView");
            clearHistory();
        } catch (Throwable log) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage(
                            "MraidWebView webViewFreeze error=",
                            log
                    )
            );
        }

        HandlerExecutor executor = AdTaskExecutor.callbackExecutor;

        WebViewDestroyTask destroyTask = new WebViewDestroyTask(
                this
        );

        executor.handler.postDelayed(
                destroyTask,
                1000
        );

        frozen = true;
    }

    public final void evaluateJsSafely(String js) {

        if (frozen) return;

        // WebView script calls belong on the main thread. Off the main looper, the call is handed
        // to the callback executor, and frozen is checked again there because freeze may run in
        // between.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {

            AdTaskExecutor.callbackExecutor.execute(
                    () -> {

                        if (frozen) return;

                        evaluateJavascript(js, null);

                    }
            );

        }

    }

    /**
     * Calls destroy and then freeMemory, swallowing failures from each so that the second step
     * still runs.
     */
    public final void destroyWebView() {

        try {
            destroy();
        } catch (Throwable e) {
            // pass
        }

        try {
            freeMemory();
        } catch (Throwable e) {
            // pass
        }

    }

    @Override
    public BaseWebViewClient getWebViewClient() {
        return webViewClient;
    }

    /**
     * On attach, if a handler is set and the view is currently shown, the listener gets a
     * PlacementEvent carrying the page object. The handler is cast to MraidEventDispatcher, so any
     * other handler type throws ClassCastException here.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        WebViewEventHandler dispatcher = handler;
        if (dispatcher != null) {

            MraidAd listener = this.listener;
            boolean isShown = isShown();

            MraidEventDispatcher eventDispatcher = (MraidEventDispatcher) dispatcher;
            if (isShown) {
                eventDispatcher.manager.adListener.onEvent(
                        new PlacementEvent(listener)
                );
            }

        }

    }

    public void setHandler(WebViewEventHandler dispatcher) {
        handler = dispatcher;
    }

    public void setInterceptBaseUrl(String url) {
        interceptBaseUrl = url;
    }

}
