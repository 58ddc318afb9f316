/*
 * Serves three file-cache operations by name and delivers outcomes, with errors passed as
 * IllegalArgumentException, through ApiResultCallback.onResult. execute either hands the work to
 * TaskExecutor as a StorageAsyncTask or calls handleMethod on the current thread. handleMethod
 * picks the argument map and reads its file_url entry through extractFileUrl. It then downloads
 * that URL, looks up its cached file, or checks whether it is cached.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

public class StorageApiProvider implements ApiProvider {

    @Override
    public final void execute(String methodName, Object requestData, ApiParams paramsData, ComponentContext context, boolean isAsync, ApiResultCallback callback) {
        // The async task receives both the weak reference and the callback itself; the string
        // names the task for TaskExecutor.
        WeakReference<ApiResultCallback> callbackRef = new WeakReference<>(callback);
        if (isAsync) {
            TaskExecutor.execute(new StorageAsyncTask(this, methodName, requestData, paramsData, context, callbackRef, callback), "StorageApiProvider-execute");
        } else {
            handleMethod(methodName, requestData, paramsData, callback);
        }
    }

    /**
     * Returns file_url only when it is a String; a missing key, a non-String value such as the
     * integer 5, or a null map (its NullPointerException is caught and logged) all yield the empty
     * string, which callers treat as no URL.
     */
    public static String extractFileUrl(Map paramsData) {
        try {
            Object obj = paramsData.get("file_url");
            if (obj != null && obj instanceof String) {
                String fileUrl = (String) obj;
                return fileUrl;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [StorageApiProvider] extractFileUrl failed: ", e));
        }
        return "";
    }

    public static void handleMethod(String methodName, Object requestData, ApiParams paramsData, ApiResultCallback callback) {
        Map requestDataMap = null;
        try {
            // requestData wins whenever it is a Map; params is consulted only otherwise, so a
            // non-Map requestData with null params leaves the map null.
            if (requestData != null && requestData instanceof Map) {
                requestDataMap = (Map) requestData;
            } else if (paramsData != null && paramsData.params != null) {
                requestDataMap = paramsData.params;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [StorageApiProvider] getParamsData failed: ", e));
        }
        if (requestDataMap == null) {
            String errorMessage = LogMessages.concat("  execute, StorageApiProvider, handle method ", methodName, "  paramsData is error");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("StorageApiProvider", errorMessage));
            // This return comes before the switch, so any method name, supported or not, gets this
            // same error when no map exists.
            callback.onResult(new IllegalArgumentException(errorMessage));
            return;
        }
        final Map finalRequestDataMap = requestDataMap;
        try {
            switch (methodName) {
                case "downloadFile":
                    String fileURL = extractFileUrl(finalRequestDataMap);
                    if (TextUtils.isEmpty(fileURL)) {
                        callback.onResult(new IllegalArgumentException("File Url is empty"));
                    } else {
                        // The result arrives later through FileDownloadResultListener, which wraps
                        // the callback, not synchronously here.
                        FileDownloadManager.downloadFile(fileURL, new FileDownloadResultListener(callback));
                    }
                    break;
                case "getCacheFile":
                    File file = null;
                    try {
                        String url = extractFileUrl(finalRequestDataMap);
                        if (!TextUtils.isEmpty(url)) {
                            file = FileCache.getCacheFile(url);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [StorageApiProvider] getCacheFile failed: " + e);
                    }
                    // Called even when the URL is empty or the lookup threw, in which case the
                    // result is null.
                    callback.onResult(file);
                    break;
                case "existCache":
                    final String fileUrl = extractFileUrl(finalRequestDataMap);
                    // Example: a map whose file_url is not a String gives the empty string, so the
                    // callback gets false without touching FileCache.
                    callback.onResult(TextUtils.isEmpty(fileUrl)?false:FileCache.isCached(fileUrl));
                    break;
                default:
                    String message = "not support method:" + methodName;
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, message);
                    callback.onResult(new IllegalArgumentException(message));

            }
        } catch (Exception e) {
            // Exceptions from the cases or from callback.onResult itself end here and are only
            // logged, so the caller may then receive no result.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [StorageApiProvider] executeImpl Failed: ", e));
        }
    }
}
