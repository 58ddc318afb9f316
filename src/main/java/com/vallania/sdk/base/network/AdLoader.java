/*
 * Builds an ad-load request for one placement, sends it through host failover, a direct OkHttp
 * call or a request queue, and hands loaded ads to a callback one at a time. The constructor
 * builds the request body with buildRequest. It then picks HostParser or AdRequest from the
 * newAdLoader setting, and fetchAd chooses the transport. parseResponse or the request classes
 * turn the server reply into an AdResponseIterator. deliverNextResponse drives the cycle: it
 * starts a fetch when no page is buffered, pops one ad per call, requests the next page by
 * nextUrl, and reports NO_FILL when nothing is left. Errors pass through deliverError, which turns
 * Volley errors into HttpStatusException codes before calling callback.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.JsonReader;

import com.iab.omid.library.zmaticoo.Omid;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.campaign.CampaignInfo;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.bean.RetryConfig;
import com.vallania.sdk.base.network.host.HostFailover;
import com.vallania.sdk.base.network.volley.RequestQueue;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.okhttp3.MediaType;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Loads ad responses for a placement and delivers them one at a time.
 */
public final class AdLoader {

    /**
     * Held weakly so the loader does not keep the context alive; once it has been collected,
     * fetchAd receives null and returns without doing anything.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Its value is sent as adload_type in every request body and is passed to both response
     * parsers.
     */
    public final AdType adUnitConfig;
    public final String placementId;
    /**
     * Caller-supplied parameters. The constructor reads them for sdk_request_id without a null
     * check, so they must not be null, and buildRequest merges them into every page's request
     * body.
     */
    public final HashMap extras;
    /**
     * Extra body fields, added only under keys the body does not already hold; may be null or
     * empty.
     */
    public final Map extraBody;
    /**
     * Built once in the constructor and given to every request this loader creates, including
     * next-page requests, so all results reach this loader.
     */
    public final AdResponseListener responseListener;

    /**
     * Maintains a buffer of loaded ads that have not yet been delivered.  Calling
     * {AdLoader.deliverNextResponse()} will deliver the next ad in the buffer.
     */
    public AdResponseIterator pendingResponses;

    /**
     * A lock that protects mutable state.
     */
    public final Object lock = new Object();
    /**
     * Set by fetchAd before any network work starts; while it is true, deliverNextResponse returns
     * without delivering or fetching.
     */
    public volatile boolean started;
    /**
     * When true, deliverNextResponse reports an UNSPECIFIED error instead of delivering or
     * fetching.
     */
    public volatile boolean failed;
    /**
     * Whether this is the first load; only then is the main host failover used.
     */
    public boolean firstLoad;
    /**
     * Receives delivered ads and mapped errors; both delivery paths check it for null first and
     * skip the call when it is missing.
     */
    public AdRequestListener callback;
    /**
     * The request fetchAd sends next; it is replaced when a next page is built and when
     * fetchAdDirect queues a request.
     */
    public volatile DravivanRequest request;

    /**
     * Taken from extras under sdk_request_id when that value is a String, otherwise it stays
     * empty; it is passed to every request and parser.
     */
    public String requestId = "";
    private static final String REQUEST_ID_KEY = "sdk_request_id";
    /**
     * Lets any throwable reach a Volley-style listener; a throwable with a null message is wrapped
     * with the text request failed.
     */
    public static VolleyError toVolleyError(Throwable t) {
        if (t instanceof com.vallania.sdk.base.network.volley.VolleyError) {
            // 已经是 VolleyError 的子类，直接往上抛
            return (VolleyError) t;
        } else {
            // 包装为 VolleyError
            String msg = t.getMessage() != null ? t.getMessage() : "request failed";
            return new com.vallania.sdk.base.network.volley.VolleyError(msg, t);
        }
    }
    /**
     * A non-empty bid switches the endpoint to the bidding-result URL, adds request_id to the
     * query and clears firstLoad, so host failover is not used. An empty or null bid loads from
     * the normal ad URL.
     */
    public AdLoader(AdType adConfig, String placementId, Context context, String bid, HashMap extras, Map extraBody) {
        contextRef = new WeakReference<>(context);
        adUnitConfig = adConfig;
        this.placementId = placementId;
        this.extras = extras;
        this.extraBody=extraBody;
        // An sdk request id passed in extras is used as this loader's request id.
        if (this.extras.containsKey(REQUEST_ID_KEY)) {
            // 获取 Object 对象
            Object obj = this.extras.get(REQUEST_ID_KEY);

            String idStr = "";
            if (obj != null) {
                try {
                    // 强制转换为 String
                    if (obj instanceof String) {
                        idStr = (String) obj;
                    }
                } catch (Exception e) {
                    // 忽略如果 obj 类型错误
                }
            }
            // A present key whose value is null or not a String leaves the id as an empty string.
            requestId = idStr;
        }

        responseListener = new AdResponseListener(this);

        started = false;
        failed = false;
        firstLoad = TextUtils.isEmpty(bid);

        String host = CommonConstants.getHost();
        String serverUrl = CommonConstants.getAdLoadUrl(host);
        if(!TextUtils.isEmpty(bid)) {
            serverUrl = CommonConstants.getAdBiddingResultUrl(host, bid);
        }
        CommonParameter request = buildRequest( serverUrl, placementId, bid);

        String finalRequestId = requestId; // 复制一份 final 变量，给 renderer 用
        // A newAdLoader value of 1 selects the streaming HostParser; a missing settings response
        // or any other value falls back to AdRequest. parseResponse makes the same check, so the
        // parsing style matches.
        if(AppSettingHolder.instance.response!=null&&AppSettingHolder.instance.response.newAdLoader==1) {
            this.request = new HostParser(
                    request,
                    adUnitConfig,
                    context,
                    finalRequestId,
                    responseListener
            );
        }else{
            this.request = new AdRequest(
                    request,
                    adUnitConfig,
                    placementId,
                    context,
                    finalRequestId,
                    responseListener
            );
        }
    }
    /**
     * placementId must parse as a decimal int, or Integer.valueOf throws NumberFormatException.
     * AppSettingHolder.instance.response is read directly, so settings must be loaded before any
     * loader is built.
     */
    public CommonParameter buildRequest(String serverUrl, String placementId, String bidToken) {

        CommonParameter req = new CommonParameter(serverUrl);
        req.addBody("pid", Integer.valueOf(placementId));
        req.addBody("refresh", Integer.valueOf(0));
        req.addBody("om_version", Omid.getVersion());
        req.addBody("flow_v", AppSettingHolder.instance.response.adFlowVersion);
        req.addBody("ort", Integer.valueOf(AppSettingHolder.instance.response.adOrientation));
        req.addBody("adload_type", Integer.valueOf(adUnitConfig.value));
        // 注入 app_group_id（如果有）
        String appGroupId = AppSettingHolder.instance.response.appGroupId;
        if (!TextUtils.isEmpty(appGroupId)) {
            req.addBody("app_group_id", appGroupId);
        }
        if(extras!=null){
            req.addBody(extras);
        }
        if(extraBody!=null&&!extraBody.isEmpty()) {
            // Read once before the loop. An extraBody entry is added only when this body lacks its
            // key, so a key such as pid that was already set keeps its earlier value.
            Map<String, Object> mergedBody = req.getBody();

            for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) extraBody.entrySet()) {
                String key = (String) entry.getKey();
                if (key == null) continue;

                if (mergedBody == null || !mergedBody.containsKey(key)) {
                    req.addBody(key, entry.getValue());
                }
            }
        }


        // Only the bidding path passes a token; next-page requests pass an empty string, so they
        // carry no request_id query.
        if (!TextUtils.isEmpty(bidToken)) {
            req.addQuery("request_id", bidToken);
        }
        return req;
    }
    /**
     * Starts loading with the given request. Returns the queued request, or null when the
     * context is missing or the load is handled asynchronously.
     */
    public DravivanRequest fetchAd(DravivanRequest m,Context context) {

        // A missing context leaves started unchanged, so a later deliverNextResponse call can try
        // again.
        if (context == null) {
            return null;
        }

        started = true;

        // 仅首次加载时执行主 Host 优先 + 失败切换；后续翻页走单主分支。
        if (firstLoad && AppSettingHolder.instance.isBlackDevice()) {
            // On this path the passed request m is not used and the method returns null at once.
            // Anything thrown while starting the failover is logged and reported to
            // responseListener as a VolleyError.
            try {
                HostFailover.executeWithFailover(
                        "/ad",
                        new MainHostCallback(this,context),
                        new ForwardingListener(this)
                );
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        LogMessages.concatMessage(" >> [AdLoader] fetchAdWithMainHost failed ", t));
                responseListener.onErrorResponse(toVolleyError(t));
            }
            return null;
        }
        // The body bytes are logged as text in the platform default charset; a request without a
        // body logs <no body>.
        String bodyStr = m.getBody() != null
                ? new String(m.getBody())
                : "<no body>";
        VallaniaLog.log(VallaniaLog.AdLogEvent.REQUESTED, m.getUrl(), bodyStr);

        return fetchAdDirect(m,responseListener);
    }

    /**
     * Fetches an ad directly using the provided listener (no host failover).
     */
    public DravivanRequest fetchAdDirect( DravivanRequest m,DravivanRequest.Listener listener) {
        // When isSettingFlagOn is true, the request is sent directly over OkHttp and the method
        // returns null. Results then go through ParserAdapter and ListenerCallback built around
        // this loader and listener. Otherwise the request is put on the campaign queue and
        // returned.
        if (AppSettingHolder.instance.isSettingFlagOn()) {
            try {
                // 解析net library参数
                NetworkClient networkClient = NetworkClient.create(AppSettingHolder.instance.response.apiTimeout);

                String url = m.getUrl();
                String body = m.getBody() != null ? new String(m.getBody()) : null;

                // ✅ 1. 超时参数转为 int
                int connectTimeout = (int) networkClient.connectTimeout;
                int readTimeout = (int) networkClient.readTimeout;
                int writeTimeout = (int) networkClient.writeTimeout;

                // ✅ 2. 重试次数
                int enableCompress = 1;
                RetryConfig retryConfig = AppSettingHolder.instance.response.retryConfig;
                int retryCount = 0;
                if (retryConfig.enabled) {
                    retryCount = retryConfig.maxRetries;
                }

                // ✅ 3. 实例化解析器和回调
                com.vallania.sdk.base.network.ResponseParser parser = new ParserAdapter(this);
                com.vallania.sdk.base.network.ResultCallback callback = new ListenerCallback(this, listener);
                // Always sent as POST with compression flag 1, using the URL and body already
                // built into m.
                OkHttpDirectRequester.submit(
                        url,
                        "POST",             // method
                        body,
                        connectTimeout,
                        readTimeout,
                        writeTimeout,
                        enableCompress,
                        parser,
                        callback
                );
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        LogMessages.concatMessage(" >> [AdLoader] fetchAd OkHttp direct failed ", t));
                // Errors thrown while setting up or submitting are logged and then reported to the
                // given listener, not to responseListener.
                listener.onErrorResponse(toVolleyError(t));
            }
            return null;
        }else {
            // Queue the request on the campaign request queue
            RequestQueue requestQueue = Networking.getCampaignRequestQueue();
            // Stored so that later deliverNextResponse calls refer to the request that was
            // actually queued.
            this.request = m;
            requestQueue.add(m);
            return m;
        }
    }

    /**
     * 解析 OkHttp 响应为广告迭代器。
     */

    public AdResponseIterator parseResponse(Response response) {
        try {
            int statusCode = response.code();
            // A 204 No Content becomes NO_FILL with httpStatus 204, through the single-int
            // constructor.
            if (statusCode == 204) throw new HttpStatusException(statusCode);
            if (statusCode < 200 || statusCode > 299)
                throw new HttpStatusException(statusCode, LogMessages.concat(statusCode,"AdLoader unexpected response code "));

            ResponseBody body = response.body();
            if (body == null) throw new HttpStatusException(statusCode);
            // OkHttp reports -1 when the length is unknown, so only a body declared empty is
            // rejected here.
            if (body.contentLength() == 0) throw new HttpStatusException(statusCode);

            Charset charset = StandardCharsets.UTF_8;
            MediaType mt = body.contentType();
            // A charset parameter in Content-Type, for example text/json; charset=ISO-8859-1,
            // overrides the UTF-8 default.
            if (mt != null && mt.charset(null) != null) charset = mt.charset(null);

            // ====== 新流程：使用 JsonReader 流式解析 ======
            if(AppSettingHolder.instance.response!=null&&AppSettingHolder.instance.response.newAdLoader==1) {
                InputStream is = body.source().inputStream();
                InputStreamReader isr = new InputStreamReader(is, charset);
                JsonReader reader = new JsonReader(isr);
                try {
                    AdResponseData data = null;
                    try {
                        data = AdResponseParser.parse(reader, adUnitConfig.value, this.requestId);
                    } catch (Exception ex) {
                        // Any failure inside the streaming parser becomes BAD_BODY, and the
                        // original exception is kept as the cause.
                        throw new HttpStatusException(ex, HttpStatusException.BAD_BODY);
                    }

                    // These checks run in order, so a body with code 1008 and status 1 reports
                    // TOO_SHORT, not BLACK_DEVICE.
                    if (data.code == 1008) {
                        throw new HttpStatusException(HttpStatusException.TOO_SHORT, (CampaignInfo) null);
                    }

                    if (data.status == 1) {
                        throw new HttpStatusException(HttpStatusException.BLACK_DEVICE, (CampaignInfo) null);
                    }

                    if (!data.success) {
                        String msg = data.message;
                        // Only the exact message placement not found or inactive maps to
                        // NO_FILL_ERROR; any other message, including an empty one, becomes
                        // UNSPECIFIED with that text.
                        throw "placement not found or inactive".equals(msg)
                                ? new HttpStatusException(HttpStatusException.NO_FILL_ERROR, (CampaignInfo) null)
                                : new HttpStatusException(msg, HttpStatusException.UNSPECIFIED);
                    }

                    // 使用流式解析结果构建 AdResponseIterator
                    return new AdResponseIterator(data.requestId, data.adResponses);

                } finally {
                    // Runs on success and on every throw above; closing the JsonReader closes the
                    // reader and stream under it as well.
                    reader.close();
                }
            }
            // ====== 保留旧流程：JSONObject 解析 ======
            else {
                // Reads the whole body into memory before decoding it with the chosen charset.
                byte[] b=body.bytes();
                String str = new String(b, charset);
                JSONObject json = null;
                try {
                    json = new JSONObject(str);
                }catch (Throwable t){
                    throw new HttpStatusException(t, HttpStatusException.BAD_BODY);
                }
                // Missing fields default to state 0 and code 1, which pass the two checks below.
                int state = json.optInt("state", 0);
                int code = json.optInt("code", 1);

                if (code == 1008) {
                    throw new HttpStatusException(HttpStatusException.TOO_SHORT, (CampaignInfo) null);
                }
                if (state == 1) {
                    throw new HttpStatusException(HttpStatusException.BLACK_DEVICE, (CampaignInfo) null);
                }

                // Here the presence of ad_responses is the success test, while the streaming
                // branch uses the parsed success flag.
                if (!json.has("ad_responses")) {
                    String message = json.optString("msg", "");
                    throw "placement not found or inactive".equals(message)
                            ? new HttpStatusException(HttpStatusException.NO_FILL_ERROR, (CampaignInfo) null)
                            : new HttpStatusException(message, HttpStatusException.UNSPECIFIED);
                }

                AdType unitConfig = adUnitConfig;
                String reqId = this.requestId;
                return new AdResponseIterator(json, unitConfig, reqId);
            }
        }catch (Throwable t){
            // sneakyThrow always throws; the throw keyword here only satisfies the compiler's flow
            // check.
            throw sneakyThrow(t);
        }
    }

    /**
     * Delivers at most one ad per call. A load in flight returns silently, and a failed loader
     * reports UNSPECIFIED. With no buffered page it starts fetchAd, and a buffered ad goes to
     * callback. An exhausted page requests its nextUrl, and only when none of these apply is
     * NO_FILL reported.
     */
    public void deliverNextResponse() {
        // Another load is in progress, wait for it.
        if (started) {
            return;
        }

        // One of the loads has failed, notify the delivery handler that the load failed.
        if (failed) {
            deliverError( new HttpStatusException("ad loader failed"
                    + "", HttpStatusException.UNSPECIFIED));
            return;
        }

        // Check to see if the current page has any more responses.
        synchronized (lock) {
            if (pendingResponses == null) {
                // Nothing has been loaded yet, so this call only starts a fetch; the ad arrives on
                // a later call.
                fetchAd(request,contextRef.get());
                return;
            }


            if (pendingResponses.hasNext()) {
                // Found a response on the current page.
                AdResponse responses = null;
                try {
                    responses = (AdResponse) pendingResponses.iterator.next();
                } catch (Exception e) {
                    // ignored
                }
                Context context = contextRef.get();
                if (context != null) {
                    SystemClock.uptimeMillis();
                }
                if (callback != null) {
                    callback.onAdResponse(responses);
                }
                return;
            }

            // No more responses on the current page.  If there is another page, fetch it.
            if (!TextUtils.isEmpty(pendingResponses.nextUrl)) {
                // This is not the first load.
                firstLoad = false;
                // The page body is rebuilt with the same placement, extras and extraBody. Because
                // firstLoad is now false, fetchAd skips host failover for this page.
                CommonParameter req = buildRequest(pendingResponses.nextUrl,placementId,"");
                if(AppSettingHolder.instance.response!=null&&AppSettingHolder.instance.response.newAdLoader==1) {
                    this.request = new HostParser(
                            req,
                            adUnitConfig,          // AdUnitConfig
                            contextRef.get(),      // Context
                            requestId,             // String
                            responseListener       // AdLoaderListener
                    );
                }else{
                    this.request = new AdRequest(
                            req,
                            adUnitConfig,          // AdUnitConfig
                            placementId,           // String
                            contextRef.get(),      // Context
                            requestId,             // String
                            responseListener       // AdLoaderListener
                    );
                }
                // Retain listeners and request the next page.
                fetchAd(request,contextRef.get());
                return;
            }
        }

        // No more responses and no more pages.
        deliverError(new HttpStatusException(HttpStatusException.NO_FILL, (CampaignInfo) null));
    }

    /**
     * Maps the error and passes it to the callback.
     *
     * @param error the load error.
     */
    public void deliverError(VolleyError error) {
        // HttpStatusException is itself a VolleyError, so it is checked first and forwarded
        // untouched. For example, a ServerError with no network response becomes load failed
        // server error status code -1 with UNSPECIFIED. Nothing happens when callback is null, and
        // an exception thrown by the callback is logged, not propagated.
        try {
            if (callback != null) {
                // 结构错误：已经是 HttpStatusException 就直接回调
                if (error instanceof HttpStatusException) {
                    callback.onErrorResponse(error);
                    return;
                }

                // 超时
                if (error instanceof com.vallania.sdk.base.network.volley.TimeoutError) {
                    callback.onErrorResponse(
                            new HttpStatusException("load failed time out " + error.getNetworkTimeMs(),
                                    HttpStatusException.TIME_OUT)
                    );
                    return;
                }

                // 服务端错误
                if (error instanceof com.vallania.sdk.base.network.volley.ServerError) {
                    callback.onErrorResponse(
                            new HttpStatusException("load failed server error status code " + statusCode(error),
                                    HttpStatusException.UNSPECIFIED)
                    );
                    return;
                }

                // 认证失败
                if (error instanceof com.vallania.sdk.base.network.volley.AuthFailureError) {
                    callback.onErrorResponse(
                            new HttpStatusException("load failed auth fail status code " + statusCode(error),
                                    HttpStatusException.UNSPECIFIED)
                    );
                    return;
                }
                // An empty or null message is replaced. The new error keeps the original cause and
                // gets UNSPECIFIED from the (String, Throwable) constructor.
                String msg = TextUtils.isEmpty(error.getMessage())?"deliver message empty":error.getMessage();
                // 其它错误：带上原因
                callback.onErrorResponse(
                        new HttpStatusException(msg ,
                                error.getCause())
                );
            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat(" >> [AdLoader] deliverError failed " , e));
        }
    }

    /** The HTTP status of a volley error, or -1 when there was no response. */
    static int statusCode(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : -1;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
