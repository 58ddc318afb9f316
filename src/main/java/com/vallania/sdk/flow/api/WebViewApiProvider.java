package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.banner.BannerCallback;
import com.vallania.sdk.base.common.mraid.v2.MraidAdConfig;
import com.vallania.sdk.base.common.mraid.v2.MraidAdView;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.util.Map;

/**
 * The "WebView" api: the web view of a video ad's companion end card. getWebView builds it from
 * the "webViewParams" the video puts in the context at its first frame (the page's URL, its MRAID
 * flag, the listener) and starts loading the page, downloaded with the ad, so that it is ready when
 * the video ends; later calls answer the same web view (an AdViewHost), or null when the ad has no
 * web end card. destroyWebView destroys it.
 */
public final class WebViewApiProvider implements ApiProvider {

    static final String KEY = "companion_web_view";

    @Override
    public void execute(String method, Object params, ApiParams apiParams, ComponentContext context, boolean async, ApiResultCallback callback) {
        Object result = null;
        if ("getWebView".equals(method)) {
            result = getWebView(context);
        } else if ("destroyWebView".equals(method)) {
            Object host = context.remove(KEY);
            if (host instanceof AdViewHost) {
                ((AdViewHost) host).destroy();
            }
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    static AdViewHost getWebView(ComponentContext context) {
        Object host = context.get(KEY);
        Object params = context.get("webViewParams");
        if (host instanceof AdViewHost || !(params instanceof Map) || !(context.get("show_ad") instanceof AdResponse)) {
            return host instanceof AdViewHost ? (AdViewHost) host : null;
        }
        Map<?, ?> webViewParams = (Map<?, ?>) params;
        MraidAdConfig config = new MraidAdConfig(SdkContextHolder.getInstance().getContext(), (AdResponse) context.get("show_ad"));
        config.isInterstitial = true;
        config.mraid = (Integer) webViewParams.get("mraidParams");
        MraidAdView view = new MraidAdView(config);
        view.setAdWebViewListener((BannerCallback) webViewParams.get("listenerParams"));
        view.init();
        context.put(KEY, view);
        view.load((String) webViewParams.get("urlParams"));
        return view;
    }
}
