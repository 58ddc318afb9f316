/*
 * Drives the WebView of an in-app browser activity. It decides which navigations the WebView may
 * load itself and hands the rest to a UrlClickHandler. It also reports page progress and failures
 * back to the activity. The activity is held weakly, so each callback re-reads the reference and
 * does nothing once it is gone. History changes and finished pages refresh the activity's
 * navigation buttons. A started http(s) page calls updateViewVisibility(false). Main-frame
 * failures, HTTP statuses of 400 or more and any SSL error call updateViewVisibility(true).
 */
package com.vallania.sdk.base.common;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ClickWebViewClient
        extends BaseWebViewClient {

    /**
     * Weak so the client does not keep a finished activity alive; get() may return null in any
     * callback.
     */
    public final WeakReference<DravivanInnerActivity> activityRef;
    /**
     * When false, handleUrlChange drops every non-web URL outright instead of passing it to
     * UrlClickHandler.
     */
    public boolean supportUrlActions = false;

    /**
     * Copied into UrlHandleOptions.ignoredSchemes on each handled navigation, so a change takes
     * effect on the next URL.
     */
    public final ArrayList customSchemes = new ArrayList<>();

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }

    public ClickWebViewClient(DravivanInnerActivity mActivity) {
        this.activityRef = new WeakReference<>(mActivity);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // Runs on every history change, reloads included; the lookup and refresh are wrapped so a
        // failure there never escapes into the WebView callback.
        try {
            DravivanInnerActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateNavigationButtons();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return this.handleUrlChange(webView, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // A null request or URL returns false, letting the WebView load normally.
        return request != null && request.getUrl() != null ? this.handleUrlChange(webView, request.getUrl().toString()) : false;
    }

    /**
     * Returns true when the WebView must not load the URL itself. Empty and javascript: URLs
     * always load. With supportUrlActions off, http, https and about: URLs load and everything
     * else is dropped, so "tel:123" returns true.
     */
    public final boolean handleUrlChange(WebView webView, String url) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient]  change url, url = " + url);
        if (TextUtils.isEmpty(url)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] change url, but url is empty");
            return false;
        } else if (url.startsWith("javascript:")) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] change url, but url is start with javascript");
            return false;
        } else if (!this.supportUrlActions) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] not support url action");
            boolean isHttp = isHttpUrl(url) || !TextUtils.isEmpty(url) && url.regionMatches(true, 0, "about:", 0, 6);
            return !isHttp;
        } else if (!isHttpUrl(url) && (isHttpUrl(url) || !TextUtils.isEmpty(url) && url.regionMatches(true, 0, "about:", 0, 6))) {
            return false;
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] change url, start handle url = " + url);
            UrlHandleOptions options = new UrlHandleOptions();
            // Replaces the default ignored schemes with this client's list.
            options.ignoredSchemes.clear();
            options.ignoredSchemes.addAll(this.customSchemes);
            options.resultHandler = new ClickUrlCallback(this, url, webView);

            // Passes the application context rather than the activity.
            boolean result = (new UrlClickHandler(options)).handleClick(webView.getContext().getApplicationContext(), url, false);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG>> [ClickWebViewClient] " + "change url, handle url finished, result = " + result);

            return result || !isHttpUrl(url);
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        try {
            DravivanInnerActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.updateNavigationButtons();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        DravivanInnerActivity activity = this.activityRef.get();
        if (activity != null) {
            // Only http(s) pages trigger the update; about: or custom-scheme starts leave the
            // views as they are.
            if (isHttpUrl(url)) {
                activity.updateViewVisibility(false);
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] onReceivedError, errorCode = " + errorCode + "   description = " + description);

        // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME and is not treated as a page failure. From
        // API 23 the request-based overload below handles failures, so this one acts only on older
        // devices.
        if (Build.VERSION.SDK_INT < 23 && errorCode != -10) {
            if (isHttpUrl(failingUrl)) {
                DravivanInnerActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.updateViewVisibility(true);
                }
            }
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        if (errorResponse != null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] onReceivedHttpError, error = " + errorResponse.getStatusCode() + "   " + errorResponse.getEncoding());
            // Only main-frame responses with status 400 or higher count; a failing image or
            // script, or a 3xx, is just logged.
            if (request != null && request.isForMainFrame() && errorResponse.getStatusCode() >= 400) {
                DravivanInnerActivity activity = this.activityRef.get();
                if (activity != null) {
                    activity.updateViewVisibility(true);
                }
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);

        DravivanInnerActivity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (request != null && request.isForMainFrame()) {
            // Stays 0 when no WebResourceError is available, so such a failure is treated as real.
            int errorCode = 0;
            if (Build.VERSION.SDK_INT >= 23 && error != null) {
                errorCode = error.getErrorCode();
            }
            String url = request.getUrl() == null ? null : request.getUrl().toString();
            // Unsupported-scheme failures (-10) and non-http URLs are logged and otherwise
            // ignored.
            if (errorCode != -10 && isHttpUrl(url)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat(errorCode, "DravivanInnerTAG  >> [ClickWebViewClient] main frame failed: "));
                activity.updateViewVisibility(true);
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] ignore scheme navigation failure, url = " + url + "   errorCode = " + errorCode);
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            // Cancels the load, so the page with the certificate error is not shown; the error
            // view follows even when handler is null.
            handler.cancel();
        }

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG  >> [ClickWebViewClient] onReceivedSslError, error = " + error);
        DravivanInnerActivity activity = this.activityRef.get();
        if (activity != null) {
            activity.updateViewVisibility(true);
        }
    }
}
