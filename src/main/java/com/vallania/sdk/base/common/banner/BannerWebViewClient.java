/*
 * Extends the shared ad web view client only to handle loss of the WebView render process for one
 * BannerAdView.
 */
package com.vallania.sdk.base.common.banner;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.vallania.sdk.base.common.webview.AdWebViewClient;
import com.vallania.sdk.base.network.AdResponse;

/**
 * WebViewClient
 */
public final class BannerWebViewClient extends AdWebViewClient {

    public final BannerAdView owner;

    public BannerWebViewClient(BannerAdView owner, BannerBridge jsCallback,
            AdResponse response, boolean staticMode, String baseUrl) {
        super(jsCallback, response, staticMode, baseUrl);
        this.owner = owner;
    }

    /**
     * Marks the ad finished, which blocks any later failure callback. It then reports onRenderGone
     * with closed true only if the page had finished loading and, when checkActive is set, the ad
     * is not paused. Returning true tells WebView the loss was handled.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        owner.finished = true;
        super.onRenderProcessGone(view, detail);
        BannerCallback listener = owner.listener;
        if (listener != null) {
            boolean keepView = checkActive ? active : true;
            boolean show = (keepView && owner.dismissable);
            listener.onRenderGone(detail, show);
        }
        return true;
    }
}
