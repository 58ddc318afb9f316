/*
 * Returns whether the url was handed to the web view; false means the url was refused or loadUrl
 * threw.
 */
package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

import com.vallania.sdk.base.common.ClickWebViewClient;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Loads only http and https URLs into a web view.
 */
public abstract class WebViewUrlGuard {

    public static boolean tryLoadUrl(WebView webView, String url) {
        // A null view, or a url that fails ClickWebViewClient.isHttpUrl, is logged and refused
        // without touching the view.
        if (webView == null || !ClickWebViewClient.isHttpUrl(url)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [WebViewUrlGuard] blocked url: " + url);
            return false;
        }
        try {
            webView.loadUrl(url);
            return true;
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concatMessage("    >> [WebViewUrlGuard] loadUrl failed: ", e));
            return false;
        }
    }
}
