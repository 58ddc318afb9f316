package com.vallania.sdk.base.common.webview;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * Serves a web view's request from the SDK's file cache: a URL the SDK has downloaded whole (an ad
 * asset, or a resource a hybrid page asked it to download) loads from its file, not the network.
 */
public final class WebResourceInterceptor {

    /** The cached file of the url as a response, or null when it is not in the cache. */
    public static WebResourceResponse intercept(String url) {
        if (TextUtils.isEmpty(url) || !FileCache.isCached(url)) {
            return null;
        }
        try {
            File file = FileCache.getCacheFile(url);
            String contentType = FileCache.getMimeType(url);
            String mime = TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType.split(";")[0].trim();
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[WebResourceInterceptor] intercept failed: ", e));
            return null;
        }
    }
}
