package com.vallania.sdk.base.common.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Common parent of the SDK's web view clients. Of the main frame's navigations, one a user's
 * touch started goes to shouldOverrideUrlLoading(WebView, String); one the page started on its
 * own is reported to onCheckedAuto and stopped, unless it is a server redirect. Frames load freely.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl() == null ? null : request.getUrl().toString();
        if (!request.isForMainFrame() || (!request.hasGesture() && request.isRedirect())) {
            return false;
        }
        if (!request.hasGesture()) {
            onCheckedAuto(url);
            return true;
        }
        return shouldOverrideUrlLoading(view, url);
    }

    /** A navigation the page started on its own. */
    public void onCheckedAuto(String url) {
    }
}
