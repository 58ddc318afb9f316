/*
 * Continues a click after the preceding step reports back. Pass-through results are forwarded
 * unchanged. An empty click URL yields a failure result. Otherwise the click data for the URL is
 * built and handed, with a ResolvedClickUrlCallback, to the provider's resolveUrlAndCheckInline,
 * which finishes the click later. The constructor captures the provider, the downstream callback,
 * the component context, the Android context, the ad response and the click URL, and onResult only
 * reads them. An exception thrown before that hand-off becomes a failure result for the callback.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Continues a click once the preceding step reports back. Every path gives the callback exactly
 * one result; on the async path the chained ResolvedClickUrlCallback delivers it.
 */
class ClickThroughCallback
        implements ApiResultCallback {
    public ClickThroughCallback(ClickHandlerApiProvider provider, ApiResultCallback callback, ComponentContext componentContext, Context context, AdResponse response, String clickUrl) {
        this.provider = provider;
        this.callback = callback;
        this.componentContext = componentContext;
        this.context = context;
        this.response = response;
        this.clickUrl = clickUrl;
    }

    @Override
    public final void onResult(Object result) {
        // Pass-through results go straight to the callback
        if (result instanceof ApiResult && ((ApiResult) result).passThrough) {
            callback.onResult(result);
            return;
        }

        try {
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("handleClickThroughUrl, clickUrl = ").append(clickUrl).toString()});
            // Null and empty click URLs both stop here, before any click data is built, and the
            // callback receives a failure ApiResult that carries the message.
            if (TextUtils.isEmpty(clickUrl)) {
                VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"handleClickThroughUrl, clickUrl is empty, click false"});
                ApiResult apiResult = ClickHandlerApiProvider.createClickResult(componentContext, "handleClick, clickUrl is empty, click false");
                callback.onResult(apiResult);
                return;
            }
            // This map goes on to ResolvedClickUrlCallback and from there to the click result
            // listener, which reads the redirect status and click coordinates back out of it.
            HashMap clickData = ClickHandlerApiProvider.configClickThroughUrl(response, componentContext, clickUrl);
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("handleClickThroughUrl, clickData = ").append(clickData).toString()});
            // Weak references let the context and component be collected while URL resolution is
            // pending; ResolvedClickUrlCallback checks for cleared references when it runs.
            WeakReference contextRef = new WeakReference<>(context);
            WeakReference componentRef = new WeakReference<>(componentContext);
            provider.resolveUrlAndCheckInline(componentContext, clickUrl, clickData, new ResolvedClickUrlCallback(provider, componentRef, callback, clickData, contextRef, clickUrl));
        } catch (Exception e) {
            ApiResult apiResult = ClickHandlerApiProvider.createClickResult(componentContext, (new StringBuilder()).append("handleClickThroughUrl, Exception ").append(e).toString());
            callback.onResult(apiResult);
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{LogMessages.concat("    >> [ClickHandlerApiProvider] handle failed: ", e)});
        }
    }

    public final ClickHandlerApiProvider provider;
    public final ApiResultCallback callback;
    public final ComponentContext componentContext;
    public final Context context;
    public final AdResponse response;
    public final String clickUrl;
}
