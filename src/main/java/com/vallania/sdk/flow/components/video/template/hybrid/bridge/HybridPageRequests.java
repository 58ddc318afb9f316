/*
 * executeAsync moves a page's request onto a TaskExecutor thread, where performRequest checks the
 * url and cache key, picks the method and body, and enqueues the call on a copy of the shared
 * OkHttp client with HybridRequestExecutor as its handler. Early failures are answered through
 * replyAsync with JSON from buildResultJson. The page later reads the stored outcome through
 * replyCachedResult, using the same cache key.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.OkHttpClientHolder;
import com.vallania.sdk.base.network.volley.TimeoutPolicy;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.okhttp3.MediaType;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.RequestBody;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Runs the HTTP requests a hybrid page asks for ("getRequest"): the result is kept in the flow
 * context under its cache key and handed back to the page's callback.
 */
public abstract class HybridPageRequests {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    public static void performRequest(String url, String cacheKey, HybridBridge callback, String callbackId, String method, String body, ComponentContext context) {
        // Each early exit answers with success false, status 0, an empty cacheKey and an error
        // code such as "invalid_args", and never touches the network.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cacheKey)) {
            replyAsync(callback, callbackId, buildResultJson(false, 0, null, "", "invalid_args"));
            return;
        }
        String finalUrl = url.toLowerCase(java.util.Locale.US);
        if (!finalUrl.startsWith("https://") && !finalUrl.startsWith("http://")) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridRequestExecutor] blocked non-http url: ".concat(url));
            replyAsync(callback, callbackId, buildResultJson(false, 0, null, "", "blocked_url"));
            return;
        }
        String httpMethod = method.toUpperCase();
        String requestBody = null;
        // GET never sends a body. For other methods, {"body":{"a":1}} sends {"a":1}, a JSON object
        // without "body" is sent whole, and text that does not parse as a JSON object is sent
        // unchanged.
        if (!"GET".equals(httpMethod) && !TextUtils.isEmpty(body)) {
            try {
                // The body may arrive wrapped as {"body": ...}
                JSONObject envelope = new JSONObject(body);
                if (envelope.has("body")) {
                    Object bodyObj = envelope.opt("body");
                    requestBody = bodyObj != null ? String.valueOf(bodyObj) : null;
                } else {
                    requestBody = body;
                }
            } catch (Throwable parseErr2) {
                requestBody = body;
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // POST, PUT and PATCH always carry a body, an empty one when none was given. DELETE
        // carries one only when it is non-empty. Any other method, such as HEAD, is answered with
        // "unsupported_method".
        switch (httpMethod) {
            case "POST":
            case "PUT":
            case "PATCH":
                requestBuilder.method(httpMethod, RequestBody.create(MEDIA_TYPE_JSON, requestBody == null ? "" : requestBody));
                break;
            case "DELETE":
                if (TextUtils.isEmpty(requestBody)) {
                    requestBuilder.delete();
                } else {
                    requestBuilder.method("DELETE", RequestBody.create(MEDIA_TYPE_JSON, requestBody));
                }
                break;
            case "GET":
                requestBuilder.method("GET", null);
                break;
            default:
                replyAsync(callback, callbackId, buildResultJson(false, 0, null, "", "unsupported_method"));
                return;
        }
        // Timeouts come from the app settings in milliseconds. With none configured, the shared
        // client's own timeouts stay in force, and newBuilder leaves the shared client itself
        // unchanged.
        TimeoutPolicy timeouts = AppSettingHolder.instance.response.apiTimeout;
        OkHttpClient.Builder clientBuilder = OkHttpClientHolder.instance.client.newBuilder();
        if (timeouts != null) {
            clientBuilder.connectTimeout(timeouts.connectTimeout, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(timeouts.readTimeout, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(timeouts.writeTimeout, TimeUnit.MILLISECONDS);
        }
        // The call runs on OkHttp's dispatcher; HybridRequestExecutor receives the context, cache
        // key, callback id and bridge to handle its response or failure.
        clientBuilder.build().newCall(requestBuilder.build())
                .enqueue(new HybridRequestExecutor(context, cacheKey, callbackId, callback));
    }

    /**
     * The parameter order differs from performRequest, with the cache key first; the lambda
     * reorders them.
     */
    public static void executeAsync(String cacheKey, String url, HybridBridge callback, String method, String body, String callbackId, ComponentContext context) {
        TaskExecutor.execute(() -> performRequest(url, cacheKey, callback, callbackId, method, body, context));
    }

    public static void replyAsync(HybridBridge callback, String callbackId, String result) {
        // Without a callback id the page awaits no answer, so nothing is sent; otherwise the reply
        // goes out on AdTaskExecutor's callback executor.
        if (TextUtils.isEmpty(callbackId)) return;
        AdTaskExecutor.callbackExecutor.execute(() -> sendReply(callback, callbackId, result));
    }

    public static void sendReply(HybridBridge callback, String callbackId, String result) {
        CallbackInvoker.invokeCallback(callback, callbackId, result);
    }

    /** Hands the page the result kept under its cache key, or a "not_found" result. */
    public static void replyCachedResult(ComponentContext context, HybridBridge bridge, String cacheKey, String callbackId) {
        // Example: cacheKey "cfg" reads "hybrid_web_request_cfg". An absent or empty entry, a null
        // context or an empty key yields a not_found answer carrying the key. The reply is sent on
        // the calling thread.
        String result = null;
        if (context != null && !TextUtils.isEmpty(cacheKey)) {
            result = (String) context.get("hybrid_web_request_" + cacheKey);
        }
        if (TextUtils.isEmpty(result)) {
            result = "{\"success\":false,\"error\":\"not_found\"}";
            try {
                JSONObject notFound = new JSONObject();
                notFound.put("success", false);
                notFound.put("cacheKey", cacheKey);
                notFound.put("error", "not_found");
                result = notFound.toString();
            } catch (Throwable ignored) {
            }
        }
        CallbackInvoker.invokeCallback(bridge, callbackId, result);
    }

    /**
     * try-with-resources closes the body after reading it once; a missing body or a read error
     * gives null, and a read error is also logged.
     */
    public static String readBody(Response response) {
        try (ResponseBody body = response.body()) {
            return body != null ? body.string() : null;
        } catch (Throwable readErr) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridRequestExecutor] read body failed: ", readErr));
            return null;
        }
    }

    /**
     * Example: (true, 200, "{}", "cfg", null) gives
     * {"success":true,"statusCode":200,"cacheKey":"cfg","body":"{}"}. An empty body or error is
     * left out, and a JSON failure falls back to success false with the cache key only.
     */
    public static String buildResultJson(boolean success, int statusCode, String body, String cacheKey, String error) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            result.put("statusCode", statusCode);
            result.put("cacheKey", cacheKey);
            if (!TextUtils.isEmpty(body)) {
                result.put("body", body);
            }
            if (!TextUtils.isEmpty(error)) {
                result.put("error", error);
            }
            return result.toString();
        } catch (Throwable buildErr) {
            return LogMessages.concat("{\"success\":false,\"cacheKey\":\"", cacheKey, "\"}");
        }
    }
}
