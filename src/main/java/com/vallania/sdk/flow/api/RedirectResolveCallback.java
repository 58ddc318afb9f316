/*
 * Receives the outcome of following a click URL's redirects and passes on the URL to use next. It
 * records the redirect status and the in-webview flag in the shared clickData and takes the
 * result's URL as the final one. When the status is positive it also caches that URL in the
 * component context, with an expiry, under keys built from the original click URL. A null result
 * falls back to the original click URL with nothing recorded.
 */
package com.vallania.sdk.flow.api;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LoadResultCallback;
import com.vallania.sdk.base.common.LoadResult;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.StringResultCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.flow.context.ComponentContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class RedirectResolveCallback
        implements LoadResultCallback {
    public RedirectResolveCallback(ClickHandlerApiProvider provider, String clickUrl, HashMap clickData, WeakReference componentRef, StringResultCallback callback) {
        this.clickUrl = clickUrl;
        this.clickData = clickData;
        this.componentRef = componentRef;
        this.callback = callback;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        String finalUrl;

        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("resolveUrl, start Resolved Url, finished. result = ").append(result).toString()});
        // This default applies only to a null result, and the click then proceeds with the URL it
        // started with.
        finalUrl = clickUrl;
        if (result != null) {
            clickData.put("click_url_redirect_status", result.status);
            clickData.put("click_url_redirect_in_webview", result.inWebView);
            // The result's URL replaces the click URL even when it is null or empty. Only the
            // caching below is skipped in that case.
            finalUrl = result.url;
            // Only a positive status writes a cache entry. A status of 0 or below still records
            // the status and the URL in clickData.
            if (result.status > 0) {
                ComponentContext componentContext = (ComponentContext) componentRef.get();
                String originalUrl = clickUrl;
                try {
                    if (componentContext == null) {
                        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"saveCacheUrl, context is null"});
                    } else if (TextUtils.isEmpty(finalUrl)) {
                        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"saveCacheUrl, url is null or empty"});
                    } else {
                        long urlFrom302ExpireTime = AppSettingHolder.instance.response.sdkConfig.clickApiConfig.urlFrom302Expire;
                        // A urlFrom302Expire of zero or below turns caching off.
                        if (urlFrom302ExpireTime <= 0L) {
                            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"saveCacheUrl, urlFrom302ExpireSecond is less 0, do not cache url"});
                        } else {
                            long expireTime = System.currentTimeMillis() + urlFrom302ExpireTime;
                            String cacheKey = "click_through_final_url" + originalUrl;
                            String cacheExpireTimeKey = "click_through_final_url_expire_time" + originalUrl;
                            componentContext.put(cacheKey, finalUrl);
                            componentContext.put(cacheExpireTimeKey, Long.valueOf(expireTime));
                            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("saveCacheUrl, save success, url = ").append(finalUrl).toString()});
                        }
                    }
                } catch (Throwable cacheThrowable) {
                    // A failure while caching is only logged, and the final URL is still passed on
                    // below.
                    VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{LogMessages.concatMessage("saveCacheUrl, Throwable = ", cacheThrowable)});
                }
            }
        }
        callback.onResult(finalUrl);
    }

    public final String clickUrl;
    public final HashMap clickData;
    public final WeakReference componentRef;
    public final StringResultCallback callback;
}
