package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

/**
 * Lets a web view whose page is loading run: its timers and its own pause state are resumed.
 */
public final class WebLoadTask implements Runnable {
    public final WebView webView;

    public WebLoadTask(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.onResume();
        webView.resumeTimers();
    }
}
