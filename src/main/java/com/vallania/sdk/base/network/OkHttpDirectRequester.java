/*
 * Sends HTTP requests through one lazily built, shared OkHttp client and a task executor.
 * sendTrackingRequest (GET) and sendPost (POST JSON, via buildCall) each pair a 2xx status check
 * with a callback wrapper and pass them to submit. submit builds the shared client on first use,
 * derives a client with per-request timeouts and builds the request. It then queues parser,
 * callback and call in a runnable at a mapped priority. executeAndDispatch runs a call on the
 * current thread, parses and closes the response, and reports to the callback unless the call was
 * canceled. Client or queue failures reach callback.onError on the caller's thread.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.campaign.PriorityMapper;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.okhttp3.Call;
import com.vallania.sdk.okhttp3.ConnectionPool;
import com.vallania.sdk.okhttp3.EventListener;
import com.vallania.sdk.okhttp3.MediaType;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Protocol;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.RequestBody;
import com.vallania.sdk.okhttp3.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 直连请求工具类：构建共用 OkHttpClient，并通过 {@link TaskExecutor} 异步执行请求。
 * {@link #sendTrackingRequest}：fire-and-forget 上报
 * {@link #sendPost}：POST JSON 请求
 */
public abstract class OkHttpDirectRequester {

    /** JSON 请求体的 MediaType。 */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.get("application/json; charset=utf-8");


    /**  共用 OkHttpClient 实例，含 ConnectionPool 复用连接。 */
    public static volatile OkHttpClient baseClient;


    /**
     * 以 fire-and-forget 方式发起 GET 上报请求（不解析响应体）。
     *
     * <p>非 2xx 响应抛 IOException，由传入的 {@link TrackingResponseAdapter} 处理结果。</p>
     */
    public static void sendTrackingRequest(String url,
                                            NetworkClient timeout,
                                            int originalPriority,
                                            TrackingResponseAdapter responseHandler) {
        // A status of 200 to 299 yields the code and anything else an IOException; the parser
        // never reads the body.
        ResponseParser parser = response -> parseStatusCode("TrackingRequest", response);
        ResultCallback callback = new TrackingRequestCallback(responseHandler);
        // A null timeout config passes 0 for each timeout, which submit treats as keeping the
        // shared client's own values.
        submit(url, "GET", null,
                timeout != null ? (int) timeout.connectTimeout : 0,
                timeout != null ? (int) timeout.readTimeout : 0,
                timeout != null ? (int) timeout.writeTimeout : 0,
                originalPriority, parser, callback);
    }

    /**
     * 以 POST 方式发送 JSON 请求。
     *
     * @param url          请求地址
     * @param json         请求体 JSON 字符串
     * @param timeout      超时配置（可为 null，使用默认值）
     * @param tag          请求标识，用于日志区分不同调用方
     * @param responseHandler 粗粒度响应回调
     */
    public static void sendPost(String url,
                                 String json,
                                 NetworkClient timeout,
                                 String tag,
                                 ResponseCallback responseHandler) {
        // Uses the same 2xx rule as tracking, but the message carries the caller's tag; for
        // example, a 500 gives "<tag> unexpected response code 500".
        ResponseParser parser = response -> parseStatusCodeOrThrow(tag, response);
        ResultCallback callback = new TaggedCallback(responseHandler, tag);
        // The fixed priority 4 goes through PriorityMapper like any other value; the returned Call
        // is discarded.
        buildCall(url, json, timeout, 4, parser, callback);
    }

    /**
     * Always sends POST and returns the Call, or null when the shared client could not be built.
     */
    public static Call buildCall(String url, String requestBody, NetworkClient timeout, int originalPriority, ResponseParser parser, ResultCallback callback) {
        return submit(url, "POST", requestBody,
                timeout != null ? (int) timeout.connectTimeout : 0,
                timeout != null ? (int) timeout.readTimeout : 0,
                timeout != null ? (int) timeout.writeTimeout : 0,
                originalPriority, parser, callback);
    }

    /**
     * 基座客户端：共用 ConnectionPool，按 host 应用 EventListener。
     */
    public static OkHttpClient createBaseClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The factory runs once per call, so each request gets a listener chosen by its own host.
        builder.eventListenerFactory(OkHttpDirectRequester::resolveHostConfig);
        AppSettingManager setting = AppSettingHolder.instance;

        // Any value other than 1 limits the client to HTTP/1.1, which turns HTTP/2 off.
        if (setting.response.http2Enabled != 1) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }

        // 应用 ConnectionPool 配置（maxIdle / keepAlive 可由配置下发，默认 5 / 300s）
        try {
            // Out-of-range values fall back to the default: a poolMaxIdle of 0 or 150 gives 5,
            // while 20 is used as is.
            int maxIdle = setting.response != null && setting.response.poolMaxIdle >= 1 && setting.response.poolMaxIdle <= 100
                    ? setting.response.poolMaxIdle : 5;
            // The same rule applies to keep-alive in seconds: 5 or 1000 gives 300, and 60 stays
            // 60.
            int keepAlive = setting.response != null && setting.response.poolKeepAlive >= 10 && setting.response.poolKeepAlive <= 900
                    ? setting.response.poolKeepAlive : 300;
            // keepAlive 单位为秒
            builder.connectionPool(new ConnectionPool(maxIdle, keepAlive, TimeUnit.SECONDS));
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "OkHttpDirectRequester ConnectionPool applied: maxIdle=" + maxIdle + ", keepAlive=" + keepAlive + "s");

        } catch (Throwable t) {
            // If pool setup throws, the builder keeps whatever pool it already had, and the client
            // is still built.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "OkHttpDirectRequester failed to apply ConnectionPool, fallback to default", t);
        }
        return new OkHttpClient(builder);
    }

    /** 按请求的 host 取对应的 EventListener，失败时返回默认值。 */
    public static EventListener resolveHostConfig(Call call) {
        // An exception while reading the host or creating the listener is swallowed, so it does
        // not stop the call from being created.
        try {
            String host = call.request().url().host();
            return NetworkMonitor.getInstance().createEventListener(host);
        } catch (Exception ignore) {
        }
        // EventListener.NONE is the library's no-op listener, used whenever no host-specific one
        // could be made.
        return EventListener.NONE;
    }

    /**
     * 提交 OkHttp 请求并通过回调返回解析结果。
     * baseClient 不可用时 fail-fast，不降级到默认 client。
     *
     * @param url              请求 URL
     * @param method           HTTP 方法，支持 "GET" 和 "POST"
     * @param json             POST body（GET 传 null）
     * @param connectTimeout   连接超时（毫秒，<=0 使用默认值）
     * @param readTimeout      读超时（毫秒，<=0 使用默认值）
     * @param writeTimeout     写超时（毫秒，<=0 使用默认值）
     * @param originalPriority 优先级
     * @param parser           parser：负责解析响应，抛异常即为 onError
     * @param callback         callback：parser 成功后回调
     * @return 创建的 {@link Call} 实例；baseClient 不可用 fail-fast 时返回 null
     */
    public static Call submit(String url,
                                    String method,
                                    String json,
                                    int connectTimeout,
                                    int readTimeout,
                                    int writeTimeout,
                                    int originalPriority,
                                    ResponseParser parser,
                                    ResultCallback callback) {
        // 获取/创建共用 baseClient（double-checked locking）
        if (baseClient == null) {
            // Only the first caller that finds the field null builds the client. volatile makes
            // the finished instance visible to other threads.
            synchronized (OkHttpDirectRequester.class) {
                if (baseClient == null) {
                    try {
                        // When building throws, the field stays null and the next submit retries
                        // creation rather than keeping the failure.
                        baseClient = createBaseClient();
                    } catch (Throwable t) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                                "OkHttpDirectRequester getBaseClient failed", t);
                    }
                }
            }
        }
        // Reading the volatile field once into a local keeps this request on one instance for the
        // rest of the method.
        OkHttpClient sharedClient = baseClient;
        // This branch is reached only when creation failed. The error is reported on the caller's
        // thread and no request is built.
        if (sharedClient == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "OkHttpDirectRequester baseClient unavailable, fail fast");
            try {
                callback.onError(new IOException("OkHttp baseClient unavailable"));
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "OkHttpDirectRequester onError callback threw", t);
            }
            return null;
        }

        // 基于 baseClient 派生新 client 并应用超时（毫秒）
        OkHttpClient.Builder builder = sharedClient.newBuilder();
        // Each timeout is in milliseconds and is applied only when positive, so 0 or a negative
        // value keeps the shared client's setting. newBuilder keeps the shared connection pool and
        // listener factory.
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        if (readTimeout > 0)    builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (writeTimeout > 0)   builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        OkHttpClient client = new OkHttpClient(builder);

        Request.Builder requestBuilder = new Request.Builder().url(url);
        // The device user agent is set on every request, tracking and POST alike.
        requestBuilder.header("User-Agent", MetaDataHolder.manager.deviceInfo.userAgent);
        // Method matching ignores case, and anything other than POST, such as "PUT", is sent as
        // GET.
        if ("POST".equalsIgnoreCase(method)) {
            // A null body is sent as an empty JSON-typed body rather than omitted.
            String body = json != null ? json : "";
            requestBuilder.method("POST", RequestBody.create(JSON_MEDIA_TYPE, body));
        } else {
            requestBuilder.method("GET", null);
        }

        Call call = client.newCall(requestBuilder.build());

        // 按优先级提交到 TaskExecutor
        CallRunnable runnable = new CallRunnable(parser, callback, call);
        boolean submitted;
        try {
            // The caller's priority is mapped to levels 0 to 3, each with its own executor entry
            // point. Level 3 may decline the task, and any other level counts as not submitted.
            int priority = PriorityMapper.toLevel(originalPriority);
            switch (priority) {
                case 0:
                    TaskExecutor.submit(runnable);
                    submitted = true;
                    break;
                case 1:
                    TaskExecutor.submitSerial(runnable);
                    submitted = true;
                    break;
                case 2:
                    TaskExecutor.submitConcurrent(runnable);
                    submitted = true;
                    break;
                case 3:
                    submitted = TaskExecutor.trySubmit(runnable);
                    break;
                default:
                    submitted = false;
                    break;
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "OkHttpDirectRequester submit to MatExecutor failed", t);
            // An executor that throws is treated the same as one that declines the task.
            submitted = false;
        }

        // On refusal the error is delivered synchronously on the calling thread, and the Call
        // built above is never executed.
        if (!submitted) {
            // 线程池不可用，直接在调用线程回调
            try {
                callback.onError(new IOException("threadPool not available"));
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "OkHttpDirectRequester onError callback threw", t);
            }
        }
        // The Call is returned even when it was not queued, so the result is non-null whenever the
        // shared client exists.
        return call;
    }

    // ════════════════════════════════════════════════════════════════
    //  内部辅助方法
    // ════════════════════════════════════════════════════════════════

    /** 检查状态码，非 2xx 抛 IOException，供 TrackingRequest 等只关心成功/失败的场景使用。 */
    public static Integer parseStatusCode(String tag, Response response) throws IOException {
        // Returns the status for 200 through 299; for example, 204 gives 204. From
        // sendTrackingRequest, a 404 throws "TrackingRequest unexpected response code 404". The
        // response is left for the caller to close.
        int code = response.code();
        if (code >= 200 && code <= 299) {
            return code;
        }
        throw new IOException(tag + " unexpected response code " + code);
    }

    /** 检查状态码并返回，非 2xx 抛 IOException（带 tag 前缀），供 sendPost 使用。 */
    public static Integer parseStatusCodeOrThrow(String tag, Response response) throws IOException {
        // Performs the same check as parseStatusCode: 299 passes, and 300 throws with the tag
        // prefix.
        int code = response.code();
        if (code >= 200 && code <= 299) {
            return code;
        }
        throw new IOException(tag + " unexpected response code " + code);
    }

    /**
     * 从 {@link Throwable} 提取人类可读的错误信息。
     */
    public static String describeError(String tag, Throwable t) {
        // Falls through four sources in order: the throwable's own message, then the cause's class
        // name with its message, then the cause's class name alone, then the tag. An empty string
        // counts as missing. For example, an IOException with no message wrapping a
        // SocketTimeoutException("timeout") gives "SocketTimeoutException: timeout".
        String msg = t.getMessage();
        if (msg != null && !msg.isEmpty()) return msg;
        Throwable cause = t.getCause();
        if (cause != null) {
            String causeMsg = cause.getMessage();
            if (causeMsg != null && !causeMsg.isEmpty()) {
                return cause.getClass().getSimpleName() + ": " + causeMsg;
            }
            return cause.getClass().getSimpleName();
        }
        // With no message and no cause, a tag of "Upload" yields "Upload request failed".
        return tag.concat(" request failed");
    }

    /**
     * 在调用线程同步执行请求，解析响应并调用对应的回调；请求已取消时不回调。
     */
    public static void executeAndDispatch(ResponseParser parser, ResultCallback callback, Call call) {
        Object parsed;
        try {
            // execute blocks the current thread until the response arrives, so this must not run
            // on the Android main thread.
            Response response = call.execute();
            try {
                // The parser must read anything it needs here, since the response is closed before
                // any callback runs.
                parsed = parser.parse(response);
            } catch (Throwable e) {
                try {
                    // Closing on parse failure frees the connection. A close error is attached as
                    // suppressed, so the parse error stays the one reported.
                    response.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            // If this close throws, the request is reported as an error even though parsing
            // succeeded.
            response.close();
        } catch (Throwable e) {
            // IOException and HttpStatusException are expected failures and are not logged.
            // Anything else, such as a runtime error from the parser, is logged before dispatch.
            if (!(e instanceof HttpStatusException) && !(e instanceof IOException)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "OkHttpDirectRequester unexpected error during request/parse", e);
            }

            // A canceled call gets no callback, on this error path or on the success path below.
            if (!call.isCanceled()) {
                try {
                    callback.onError(e);
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                            "OkHttpDirectRequester onError callback threw", t);
                }
            }
            return;
        }
        if (!call.isCanceled()) {
            try {
                // Exceptions thrown by the callback are logged and not rethrown, so a failing
                // listener does not propagate to whoever runs this method.
                callback.onSuccess(parsed);
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "OkHttpDirectRequester onSuccess callback threw", t);
            }
        }
    }

}
