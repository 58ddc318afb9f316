package com.vallania.sdk.base.common.webview;

import android.webkit.WebView;

/**
 * Runs a script in the page of a web view, on the view's thread.
 */
public final class JsEvalTask implements Runnable {
    public final WebView webView;
    public final String script;

    public JsEvalTask(WebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        webView.evaluateJavascript(script.startsWith("javascript:") ? script.substring(11) : script, null);
    }
}
