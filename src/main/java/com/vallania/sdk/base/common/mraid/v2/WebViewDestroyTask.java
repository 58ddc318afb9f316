/*
 * Wraps a web view's destroyWebView in a Runnable, so it can be queued on an executor and run
 * later.
 */
package com.vallania.sdk.base.common.mraid.v2;

/**
 * Destroys a frozen MRAID web view.
 */
public final class WebViewDestroyTask implements Runnable {
    public final MraidWebView webView;

    public WebViewDestroyTask(MraidWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.destroyWebView();
    }
}
