/*
 * Receives the outcome of the inline install request and continues the click with the resolved URL
 * it was given. On error it only forwards that URL, if the parent has a callback. On success it
 * tries to cache the inline URL with an expiry in the component context. It then records the
 * inline URL in the parent's clickData under clickInlineInstall and forwards the resolved URL, not
 * the inline one.
 */
package com.vallania.sdk.flow.api;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LoadCallback;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.StringResultCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.flow.context.ComponentContext;

class InlineInstallLoadCallback
        implements LoadCallback {
    public InlineInstallLoadCallback(InlineInstallCheckCallback parent, String resolvedUrl) {
        this.parent = parent;
        this.resolvedUrl = resolvedUrl;
    }

    @Override
    public final void onError() {
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"resolveUrlAndCheckInline, onFinished, market, requestInline onError"});
        StringResultCallback parentCallback;
        // An error does not fail the click: the resolved URL goes on unchanged and clickData gets
        // no inline URL.
        if ((parentCallback = parent.callback) != null) {
            parentCallback.onResult(resolvedUrl);
        }
    }

    @Override
    public final void onSuccess(String inlineUrl) {
        VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{MessageFormatter.concat("resolveUrlAndCheckInline, onFinished, market, requestInline finished, url = ", inlineUrl)});
        ComponentContext componentContext = (ComponentContext) parent.componentRef.get();
        // Any failure while caching is caught and logged, so the code below that records the URL
        // and continues the click still runs.
        try {
            if (componentContext == null) {
                VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"saveCacheInlineInstallUrl, context is null"});
            } else if (TextUtils.isEmpty(inlineUrl)) {
                VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"saveCacheInlineInstallUrl, url is null or empty"});
            } else {
                AppSettingManager settingManager = AppSettingHolder.instance;
                long urlFrom302ExpireTime;

                urlFrom302ExpireTime = settingManager.response.sdkConfig.clickApiConfig.urlFrom302Expire;
                // A urlFrom302Expire of zero or below turns caching off.
                if (urlFrom302ExpireTime <= 0L) {
                    VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{"saveCacheInlineInstallUrl, urlFrom302ExpireSecond is less 0, do not cache url"});
                } else {
                    String cacheKey;

                    cacheKey = "click_inline_install_url";

                    String cacheExpireTimeKey;

                    urlFrom302ExpireTime += System.currentTimeMillis();
                    // The cache key is fixed, not built per URL, so a newer inline URL overwrites
                    // the earlier one for this component.
                    componentContext.put(cacheKey, inlineUrl);
                    cacheExpireTimeKey = "click_inline_install_url_expire_time";
                    componentContext.put(cacheExpireTimeKey, Long.valueOf(urlFrom302ExpireTime));
                    VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{(new StringBuilder()).append("saveCacheInlineInstallUrl, save success, url = ").append(inlineUrl).toString()});
                }
            }
        } catch (Throwable cacheThrowable) {
            VallaniaLog.log(AdLogEvent.CUSTOM, new Object[]{LogMessages.concatMessage("saveCacheInlineInstallUrl, Throwable = ", cacheThrowable)});
        }
        // This runs even when caching was skipped or the URL was empty, so clickData always
        // receives whatever inlineUrl was reported.
        parent.clickData.put("clickInlineInstall", inlineUrl);
        parent.callback.onResult(resolvedUrl);
    }

    public final InlineInstallCheckCallback parent;
    public final String resolvedUrl;
}
