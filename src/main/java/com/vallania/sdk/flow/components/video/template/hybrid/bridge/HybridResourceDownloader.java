/*
 * Fetches a JSON array of resource URLs into the file cache and reports each URL's outcome back to
 * the page through a HybridBridge. downloadResourcesAsync moves the work onto TaskExecutor.
 * downloadResources checks each entry for emptiness, an http or https scheme and an existing cache
 * entry before starting a download. Every result passes through replyDownloadResult, which builds
 * a small JSON object and posts delivery, keyed by cacheKey, to CallbackInvoker on
 * AdTaskExecutor's callback executor.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HybridResourceDownloader {
    public static void downloadResourcesAsync(HybridBridge hybridBridge, String resourceListJson, String cacheKey) {
        TaskExecutor.execute(() -> downloadResources(resourceListJson, hybridBridge, cacheKey));
    }

    public static void downloadResources(String resourceListJson, HybridBridge callback, String cacheKey) {
        // An empty list string produces no reply at all, unlike an unparsable one.
        if (TextUtils.isEmpty(resourceListJson)) return;
        try {
            JSONArray resourceList = new JSONArray(resourceListJson);
            for (int index = 0; index < resourceList.length(); index++) {
                String resUrl = resourceList.optString(index);
                if (TextUtils.isEmpty(resUrl)) {
                    // The reply omits url because replyDownloadResult drops empty urls, so the
                    // page sees only {"success":false,"error":"empty_url"}.
                    replyDownloadResult(callback, cacheKey, resUrl, false, "empty_url");
                    continue;
                }
                String resUrlLower = resUrl.toLowerCase(Locale.US);
                if (!resUrlLower.startsWith("https://") && !resUrlLower.startsWith("http://")) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridResourceDownloader] blocked non-http url: " + resUrl);
                    replyDownloadResult(callback, cacheKey, resUrl, false, "blocked_url");
                    continue;
                }
                // A cache hit is reported as success at once, without downloading.
                if (FileCache.isCached(100, resUrl)) {
                    replyDownloadResult(callback, cacheKey, resUrl, true, null);
                    continue;
                }
                // Downloads finish asynchronously, so replies for different URLs may arrive in any
                // order. A null or missing file counts as failure, and an empty error text is
                // replaced with download_failed.
                FileDownloadManager.downloadFile(resUrl, (file, error) -> {
                    boolean success = (file != null && file.exists());
                    if (!success) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridResourceDownloader] download failed, url=" + resUrl + ", error=" + error);
                    }
                    replyDownloadResult(callback, cacheKey, resUrl, success, success ? null : (TextUtils.isEmpty(error) ? "download_failed" : error));
                });
            }
        } catch (Throwable parseError) {
            // A parse failure sends one reply without a url. An error partway through the loop
            // also lands here, after earlier entries have already been answered.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridResourceDownloader] parse resourceList failed: ", parseError));
            replyDownloadResult(callback, cacheKey, "", false, "invalid_resource_list");
        }
    }

    public static void replyDownloadResult(HybridBridge callback, String cacheKey, String resUrl, boolean success, String error) {
        // Without a cacheKey or a bridge, results are dropped silently.
        if (TextUtils.isEmpty(cacheKey) || callback == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            if (!TextUtils.isEmpty(resUrl)) {
                result.put("url", resUrl);
            }
            if (!TextUtils.isEmpty(error)) {
                result.put("error", error);
            }
            String resultStr2 = result.toString();
            // The JSON is serialized on the current thread; only delivery is handed to the
            // callback executor.
            AdTaskExecutor.callbackExecutor.execute(() -> sendReply(callback, cacheKey, resultStr2));
        } catch (Throwable replyError) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridResourceDownloader] replyResult failed: ", replyError));
        }
    }

    public static void sendReply(HybridBridge callback, String cacheKey, String resultStr) {
        CallbackInvoker.invokeCallback(callback, cacheKey, resultStr);
    }
}
