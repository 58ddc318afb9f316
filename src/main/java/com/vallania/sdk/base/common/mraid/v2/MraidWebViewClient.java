/*
 * WebViewClient for an MraidWebView that turns page lifecycle, navigation and error callbacks into
 * manager events. Each callback reads the owning view's handler, casts it to MraidEventDispatcher
 * and skips its events when the handler is null, so events flow only after the manager calls
 * setHandler. Page progress goes out as PlayEvent and cancels the manager's timeout task, errors
 * go through onWebViewError with one type code per source, and links the page opens become
 * ShowEvent. shouldInterceptRequest answers mraid.js, URLs under the base prefix and the favicon
 * locally, and otherwise tries WebViewUtils' cache. Each callback wraps its work in a try block
 * that logs failures.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.banner.BannerCallback;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.HandlerExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.MraidJsProvider;
import com.vallania.sdk.base.common.mraid.v2.event.OpenEvent;
import com.vallania.sdk.base.common.mraid.v2.event.PlayEvent;
import com.vallania.sdk.base.common.mraid.v2.event.ShowEvent;
import com.vallania.sdk.base.common.util.WebResponseUtils;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;
import com.vallania.sdk.base.common.webview.WebViewUtils;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MraidWebViewClient extends BaseWebViewClient {

    /**
     * True until the first mraid.js request from a matching host. compareAndSet makes exactly one
     * such request fire OpenEvent, even when requests arrive on several threads.
     */
    public final AtomicBoolean firstMraidRequest = new AtomicBoolean(true);
    /**
     * The owning view whose handler and flags are read; the callbacks' WebView parameter is a
     * separate value.
     */
    public final MraidWebView webView;

    public MraidWebViewClient(MraidWebView webView) {
        this.webView = webView;
    }

    /**
     * Forwards the given string to the banner callback's onUrl, but only when both a handler and a
     * banner callback are set.
     */
    @Override
    public final void onCheckedAuto(String str) {
        try {

            WebViewEventHandler dispatcher = webView.handler;
            if (dispatcher == null) return;

            BannerCallback listener = ((MraidEventDispatcher) dispatcher)
                    .manager
                    .bannerHolder
                    .callback;

            if (listener != null) {
                listener.onUrl(str);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView checkedAuto error=" + e);
        }
    }

    /**
     * Reports a PlayEvent with the URL and whether the finishing view is the manager's secondary
     * view, then removes the pending load timeout, so a page that finishes first never triggers
     * LoadTimeoutTask.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        try {

            WebViewEventHandler dispatcher = this.webView.handler;
            if (dispatcher != null) {

                MraidWebViewManager manager = ((MraidEventDispatcher) dispatcher).manager;

                // Identity comparison, so this is true only for the exact secondary instance; a
                // null secondary view gives false.
                boolean isSecondaryWebView = (MraidWebView) webView == manager.secondaryWebView;

                manager.adListener.onEvent(new PlayEvent(url, isSecondaryWebView));

                HandlerExecutor executor = AdTaskExecutor.callbackExecutor;

                LoadTimeoutTask timeoutTask = manager.timeoutTask;

                executor.handler.removeCallbacks(timeoutTask);
            }

            // Runs even without a handler, so the finished page can still take focus in touch
            // mode.
            webView.setFocusableInTouchMode(true);

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onPageFinished error=" + e);
        }
    }

    /**
     * Marks the manager's load state as not loaded each time a page starts in this view.
     */
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        try {

            WebViewEventHandler dispatcher = this.webView.handler;
            if (dispatcher == null) return;

            MraidWebView mraidWebView = (MraidWebView) webView;

            ((MraidEventDispatcher) dispatcher).manager
                    .stateHolder
                    .loadState
                    .setLoaded(false);

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onPageStarted error=" + e);
        }
    }

    /**
     * Legacy form: it reports type 1 and assumes the main frame, because this form gives no
     * request that could be asked.
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {

            // newer platforms report through the WebResourceRequest variant
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                WebViewEventHandler dispatcher = webView.handler;
                if (dispatcher == null) {
                    return;
                }

                ((MraidEventDispatcher) dispatcher).onWebViewError(
                        1, null, errorCode, description, true, failingUrl
                );
            }

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onReceivedError error=" + e);
        }
    }

    /**
     * Reports type 1 for a failure in any frame. isMainFrame tells which frame failed, and a null
     * description or URL becomes an empty string.
     */
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        try {

            WebViewEventHandler dispatcher = webView.handler;
            if (dispatcher == null) return;

            boolean isMainFrame = request.isForMainFrame();

            int code = error.getErrorCode();
            String desc = error.getDescription() != null ? error.getDescription().toString() : "";
            String url = request.getUrl() != null ? request.getUrl().toString() : "";

            ((MraidEventDispatcher) dispatcher).onWebViewError(
                    1, null, code, desc, isMainFrame, url
            );

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onReceivedError error=" + e);
        }
    }

    /**
     * Reports type 2 with the HTTP status code and reason phrase for each failing response,
     * subresources included.
     */
    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        try {

            WebViewEventHandler dispatcher = webView.handler;
            if (dispatcher == null) return;

            boolean isMainFrame = request.isForMainFrame();

            int code = errorResponse.getStatusCode();
            String desc = errorResponse.getReasonPhrase();
            String url = request.getUrl().toString();

            ((MraidEventDispatcher) dispatcher).onWebViewError(
                    2, null, code, desc, isMainFrame, url
            );

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onReceivedHttpError error=" + e);
        }
    }

    /**
     * Reports type 3 with the primary SslError code as the code and the certificate's string form
     * as the description; a null certificate throws, and the failure is logged.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        try {

            WebViewEventHandler dispatcher = webView.handler;
            if (dispatcher == null) return;

            int code = error.getPrimaryError();
            String desc = error.getCertificate().toString();
            String url = error.getUrl();

            ((MraidEventDispatcher) dispatcher).onWebViewError(
                    3, null, code, desc, true, url
            );

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onReceivedSslError error=" + e);
        }
    }

    /**
     * Removes a parented view from its ViewGroup and destroys it, then reports type 5 with the
     * platform detail. It always returns true, which tells WebView the crash was handled so that
     * the app process is not killed.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        try {

            if (view != null) {

                ViewParent parent = view.getParent();
                // instanceof already rejects null; a view without a ViewGroup parent is left alone
                // and not destroyed.
                boolean isHost = parent != null && parent instanceof ViewGroup;

                if (isHost) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(view);
                    view.destroy();
                }

            }

            WebViewEventHandler dispatcher = webView.handler;
            if (dispatcher == null) return true;

            ((MraidEventDispatcher) dispatcher).onWebViewError(
                    5, detail, 0, null, false, null
            );

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView onRenderProcessGone error=" + e);
        }

        return true;
    }

    /**
     * Order of checks: mraid.js paths, then the base-URL prefix, then the favicon, then the cache.
     * Anything unmatched, or any exception, falls through to super.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {

            Uri uri = request.getUrl();
            if (uri == null) return super.shouldInterceptRequest(view, request);

            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) return super.shouldInterceptRequest(view, request);

            // Any path containing mraid.js, for example /assets/mraid.js, is answered locally and
            // never fetched from the network.
            if (path.contains("mraid.js")) {

                // serve the bundled script instead of fetching it
                boolean isInline = webView.inlineMraid;
                // Inline views get the bundled script as the body, encoded with the platform
                // default charset by getBytes.
                if (isInline) {
                    Context context = webView.getContext();
                    return new WebResourceResponse(
                            "text/javascript",
                            "UTF-8",
                            new ByteArrayInputStream(
                                    MraidJsProvider
                                            .getMraidJs(
                                                    context != null
                                                            ? context
                                                            : SdkContextHolder.getInstance().getContext()
                                            )
                                            .getBytes()
                            )
                    );
                }

                // Only the first mraid.js request whose host contains the given text fires
                // OpenEvent with the full URI; later matching requests, and other hosts, only get
                // the empty script.
                String host = uri.getHost();
                boolean isFirstLocal = !TextUtils.isEmpty(host)
                                && host.contains("vallania")
                                && firstMraidRequest.compareAndSet(
                                        true,
                                        false
                                );

                if (isFirstLocal) {

                    WebViewEventHandler dispatcher = webView.handler;
                    if (dispatcher != null) {
                        ((MraidEventDispatcher) dispatcher).manager.adListener
                                .onEvent(new OpenEvent(uri.toString()));
                    }

                }

                // Non-inline views get an empty script body for every mraid.js request.
                return new WebResourceResponse(
                        "text/javascript",
                        "UTF-8",
                        new ByteArrayInputStream("".getBytes())
                );

            }

            // Requests whose URL begins with the base that loadPage set get an empty text/plain
            // body; while the base is empty, nothing is blocked by this rule.
            String url = uri.toString();
            String base = webView.interceptBaseUrl;
            boolean block = !TextUtils.isEmpty(base)
                    && url.startsWith(base);

            if (block) {

                return new WebResourceResponse(
                        "text/plain",
                        "utf-8",
                        new ByteArrayInputStream("".getBytes())
                );

            }

            // Only the exact path /favicon.ico matches; it gets a blank response instead of a
            // network fetch.
            if ("/favicon.ico".equals(path)) {

                return WebResponseUtils.createBlankResponse();

            }

            // A cache hit returns the stored response; on a miss, the code falls through to super.
            WebResourceResponse response = WebViewUtils.getCachedResponse(url);
            if (response != null) return response;

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MraidWebView shouldInterceptRequest error=" + e);
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * With a handler, every navigation the page starts is reported as a ShowEvent and cancelled by
     * returning true. Without a handler, or on an error, false lets WebView load the URL itself.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        try {

            WebViewEventHandler dispatcher = this.webView.handler;
            if (dispatcher != null) {
                MraidWebView mraidWebView = (MraidWebView) webView;
                ((MraidEventDispatcher) dispatcher).manager.adListener.onEvent(new ShowEvent(url));
                return true;
            }
            return false;

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,  "MraidWebView shouldOverrideUrlLoading error=" + e);
            return false;
        }
    }

}
