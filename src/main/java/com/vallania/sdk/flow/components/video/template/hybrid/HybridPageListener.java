package com.vallania.sdk.flow.components.video.template.hybrid;

import android.webkit.WebView;

/**
 * Callback taking a raw message string together with a WebView.
 */
public interface HybridPageListener {
    void onPageMessage(WebView webView, String rawMessage);
}
