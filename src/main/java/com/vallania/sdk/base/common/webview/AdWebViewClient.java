/*
 * Turns the platform's page events into AdWebCallback calls: the page's end, touch-started links,
 * self-started navigations handed up by BaseWebViewClient, and three kinds of load errors tagged
 * 1, 2 and 3. The static report method maps that same tag onto a BannerCallback. Touch-started
 * links and pages with SSL errors are never loaded in this view. If the render process dies, the
 * view is removed from its parent and destroyed.
 */
package com.vallania.sdk.base.common.webview;

import android.net.http.SslError;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.vallania.sdk.base.common.banner.BannerCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;

/**
 * The web view client of an HTML ad: it hands the page's end, its links (the ad's clicks), its
 * own redirects and its load errors to the callback. With checkActive (a banner placed in the
 * host's layout) the ad counts as shown only while active.
 */
public class AdWebViewClient extends BaseWebViewClient {
    public final AdWebCallback callback;
    public final AdResponse response;
    public final boolean staticMode;
    public final String baseUrl;
    /**
     * Equal to staticMode from construction on.
     */
    public final boolean checkActive;
    /**
     * Volatile so that writes from another thread are seen; it starts true.
     */
    public volatile boolean active = true;

    public AdWebViewClient(AdWebCallback callback, AdResponse response, boolean staticMode, String baseUrl) {
        this.callback = callback;
        this.response = response;
        this.staticMode = staticMode;
        this.baseUrl = baseUrl;
        this.checkActive = staticMode;
    }

    /** A load error to the callback: onFinish (type 1, a resource), onDone (2, HTTP), onError (3, SSL). */
    public static void report(BannerCallback callback, int type, boolean isMainFrame, int code, String description, String url) {
        if (callback == null) {
            return;
        }
        // Any type other than 1 or 2 falls to onError, so 3 and unknown tags alike end there, and
        // isMainFrame is dropped.
        if (type == 1) {
            callback.onFinish(isMainFrame, description, url, code);
        } else if (type == 2) {
            callback.onDone(isMainFrame, description, url, code);
        } else {
            callback.onError(code, description, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the web view from loading the link itself, so what the click opens
        // is left entirely to the callback.
        callback.onClickUrl(url);
        return true;
    }

    @Override
    public void onCheckedAuto(String url) {
        callback.onAutoUrl(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        callback.onLoadError(1, request.isForMainFrame(), error.getErrorCode(),
                String.valueOf(error.getDescription()), String.valueOf(request.getUrl()));
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        callback.onLoadError(2, request.isForMainFrame(), errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase(), String.valueOf(request.getUrl()));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling refuses the bad certificate, so the page does not load. The report always
        // says main frame and carries the primary error code and the certificate rendered as text.
        handler.cancel();
        callback.onLoadError(3, true, error.getPrimaryError(), String.valueOf(error.getCertificate()), error.getUrl());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "AdWebViewClient render process gone: " + view);
        // Returning true tells the platform the app handled the crash. The crashed view cannot be
        // used again, so it is detached from its parent and destroyed; returning false would let
        // the platform end the app's process.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        return true;
    }
}
