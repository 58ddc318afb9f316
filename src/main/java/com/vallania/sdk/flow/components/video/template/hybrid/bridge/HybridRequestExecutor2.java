package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.LogMessages2;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.HttpClientHolder;
import com.vallania.sdk.base.network.volley.TimeoutConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.okhttp3.b0;
import com.vallania.sdk.okhttp3.c0;
import com.vallania.sdk.okhttp3.d0;
import com.vallania.sdk.okhttp3.g0;
import com.vallania.sdk.okhttp3.i0;
import com.vallania.sdk.okhttp3.k0;
import com.vallania.sdk.okhttp3.w;
import com.vallania.sdk.okhttp3.y;
import com.vallania.sdk.okhttp3.z;
import com.vallania.sdk.okhttp3.internal.d;
import com.vallania.sdk.okhttp3.internal.connection.o;
import com.vallania.sdk.okhttp3.internal.platform.j;

import java.util.Locale;

import org.json.JSONObject;

public abstract class HybridRequestExecutor2 {
    public static final w MEDIA_TYPE_JSON = w.b("application/json; charset=utf-8");

    public static void performRequest(String url, String script, HybridBridge callback, String cacheKey, String method, String body, ComponentContext context) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(script)) {
            replyAsync(callback, cacheKey, buildResultJson(false, 0, null, "", "invalid_args"));
            return;
        }
        String finalUrl = url.toLowerCase(java.util.Locale.US);
        if (!finalUrl.startsWith("https://") && !finalUrl.startsWith("http://")) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridRequestExecutor] blocked non-http url: ".concat(url));
            replyAsync(callback, cacheKey, buildResultJson(false, 0, null, "", "blocked_url"));
            return;
        }
        String httpMethod = method.toUpperCase();
        String requestBody = null;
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
        d0 requestBuilder = new d0().a(url);
        switch (httpMethod) {
            case "POST":
                requestBuilder.a("POST", g0.a(MEDIA_TYPE_JSON, requestBody == null ? "" : requestBody));
                break;
            case "PUT":
                requestBuilder.a("PUT", g0.a(MEDIA_TYPE_JSON, requestBody == null ? "" : requestBody));
                break;
            case "PATCH":
                requestBuilder.a("PATCH", g0.a(MEDIA_TYPE_JSON, requestBody == null ? "" : requestBody));
                break;
            case "DELETE":
                if (TextUtils.isEmpty(requestBody)) {
                    requestBuilder.a("DELETE", d.e);
                } else {
                    requestBuilder.a("DELETE", g0.a(MEDIA_TYPE_JSON, requestBody == null ? "" : requestBody));
                }
                break;
            case "GET":
                requestBuilder.a("GET", (g0) null);
                break;
            default:
                replyAsync(callback, cacheKey, buildResultJson(false, 0, null, "", "unsupported_method"));
                return;
        }
        TimeoutConfig netRes = AppSettingHolder.instance.response.getNetworkSetting().getHttpSetting().getTimeouts();
        z baseClient = HttpClientHolder.client;
        y clientBuilder = new y(baseClient);
        if (netRes != null) {
            clientBuilder.u = d.a(netRes.connectionTimeoutMs);
            clientBuilder.v = d.a(netRes.readTimeoutMs);
            clientBuilder.w = d.a(netRes.writeTimeoutMs);
        }
        c0 call0 = c0.a(new z(clientBuilder), requestBuilder.a());
        HybridRequestExecutor callback2 = new HybridRequestExecutor(context, script, cacheKey, callback);
        synchronized (call0) {
            if (call0.d_3) {
                throw new IllegalStateException("Already Executed");
            }
            call0.d_3 = true;
        }
        o streamAllocation = call0.b;
        streamAllocation.f_2 = j.a.b();
        streamAllocation.d_3.b();
        // Enqueue the call on the client's dispatcher
        call0.a.a.a(new b0(call0, callback2));
    }

    public static void executeAsync(String script, String url, HybridBridge callback, String method, String body, String cacheKey, ComponentContext context) {
        TaskExecutor.execute(() -> performRequest(url, script, callback, cacheKey, method, body, context));
    }

    public static void replyAsync(HybridBridge callback, String cacheKey, String result) {
        if (TextUtils.isEmpty(cacheKey)) return;
        AdTaskExecutor.instance.execute(() -> sendReply(callback, cacheKey, result));
    }

    public static void sendReply(HybridBridge callback, String cacheKey, String result) {
        CallbackInvoker.invokeCallback(callback, cacheKey, result);
    }

    public static String readBody(i0 response) {
        try {
            k0 body = response.g;
            String text;
            if (body != null) {
                try {
                    text = body.j();
                } catch (Throwable bodyThrowable1) {
                    try {
                        d.a(body.i());
                    } catch (Throwable suppressedThrowable2) {
                        bodyThrowable1.addSuppressed(suppressedThrowable2);
                    }
                    throw bodyThrowable1;
                }
            } else {
                text = null;
            }
            if (body != null) {
                d.a(body.i());
            }
            return text;
        } catch (Throwable readErr) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridRequestExecutor] read body failed: ", readErr));
            return null;
        }
    }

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
            return LogMessages2.concat("{\"success\":false,\"cacheKey\":\"", cacheKey, "\"}");
        }
    }
}
