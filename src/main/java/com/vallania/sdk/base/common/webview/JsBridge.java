package com.vallania.sdk.base.common.webview;

import com.vallania.sdk.base.common.view.AdViewHost;

/**
 * The script interface an HTML ad's page gets under interfaceName; it holds its ad view and web
 * view until released.
 */
public final class JsBridge {
    public AdViewHost host;
    public AdWebView webView;
    public String interfaceName;

    public void release() {
        if (webView != null && interfaceName != null) {
            webView.removeJavascriptInterface(interfaceName);
        }
        host = null;
        webView = null;
    }
}
