/*
 * Maps provider names to ApiProvider instances and dispatches call strings of the form
 * "@{Name.method(...)}" to them. The provider name is the text between "@{" and the first dot, and
 * the method is the text between that dot and the next "(".
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.HashMap;

/**
 * Routes "@{Provider.method()}" calls to the provider registered under that name.
 */
public final class ApiRegistry {
    public static final ApiRegistry INSTANCE = new ApiRegistry();

    public final HashMap<String, ApiProvider> providers = new HashMap<>();

    public ApiRegistry() {
        providers.put("Tracking", new TrackingApiProvider());
        // Shares the manager's IsReady instance; every other provider is created new for each
        // registry.
        providers.put("IsReady", ApiProviderManager.getInstance().isReadyProvider);
        providers.put("Storage", new StorageApiProvider());
        providers.put("Database", new DatabaseApiProvider());
        providers.put("Network", new NetworkApiProvider());
        providers.put("ClickHandler", new ClickHandlerApiProvider());
        providers.put("VideoPlayer", new VideoPlayerApiProvider());
        providers.put("ViewControl", new ViewControlApiProvider());
        providers.put("WebView", new WebViewApiProvider());
    }

    public void call(ApiCallConfig config, ComponentContext context, ApiResultCallback callback) {
        String api = config.api;
        int dot = api.indexOf('.');
        int paren = api.indexOf('(', dot);
        // For "@{Tracking.send()}", dot is 10 and paren is 15, which gives provider "Tracking" and
        // method "send"; dot > 2 rejects an empty name.
        ApiProvider provider = (api.startsWith("@{") && dot > 2 && paren > dot)
                ? providers.get(api.substring(2, dot)) : null;
        // An unknown name or a malformed string still answers the callback once, with null.
        if (provider == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ApiRegistry no provider for ", api);
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        provider.execute(api.substring(dot + 1, paren), config.params, config.apiParams, context, config.async, callback);
    }
}
