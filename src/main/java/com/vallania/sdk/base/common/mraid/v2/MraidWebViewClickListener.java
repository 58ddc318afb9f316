/*
 * Passes a tap on an MRAID web view to the banner callback of the manager that the view's handler
 * belongs to.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.view.View;

import com.vallania.sdk.base.common.banner.BannerCallback;

/**
 * A tap on an MRAID web view, reported to the ad view's callback.
 */
public final class MraidWebViewClickListener implements View.OnClickListener {
    public final MraidWebView webView;

    public MraidWebViewClickListener(MraidWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        WebViewEventHandler handler = webView.handler;
        // Only a handler that is an MraidEventDispatcher leads to a callback. Any other handler, a
        // null handler or a missing callback makes the tap do nothing.
        BannerCallback callback = handler instanceof MraidEventDispatcher
                ? ((MraidEventDispatcher) handler).manager.bannerHolder.callback : null;
        if (callback != null) {
            callback.onClick();
        }
    }
}
