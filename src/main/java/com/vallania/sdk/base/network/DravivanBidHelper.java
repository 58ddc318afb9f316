/*
 * Sends bid requests for a placement, reports the outcome through BidResultListener and posts
 * analytics events around it. bidRequest posts a request event, then runs doBidRequest directly
 * when called off the main thread, or through TaskExecutor when called on it. doBidRequest reads
 * app settings. It then either sends one request to the fixed bidding URL through requestBidOnce,
 * or hands a BidRequestFactory and BidResponseCallback to HostFailover for the /bidding path.
 * requestBidOnce merges the body and sends it through OkHttp in test mode or through the campaign
 * queue otherwise, while reportTrack separately forwards a URL to the tracking API.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.authority.PrivacyAuthority;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.common.paramter.DravivanBidParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.host.HostFailover;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 竞价请求助手（静态工具）
 */
public class DravivanBidHelper {

    /**
     * Overload with extra set to null, so the request event carries an empty requestExtra object
     * and no mediation.
     */
    public static void bidRequest(String dravivanPlacementId, String source, BidResultListener listener) {
        bidRequest(dravivanPlacementId, source, listener, null);
    }

    public static void bidRequest(String dravivanPlacementId, String source, BidResultListener listener, Map<String, Object> extra) {
        // startMs comes from the monotonic elapsedRealtime clock, so durations computed against it
        // are not affected by wall-clock changes.
        final long startMs = SystemClock.elapsedRealtime();
        // The request event is posted before the thread check, so it is recorded once per call
        // whichever path runs.
        trackBiddingRequest(source, extra);
        // 非主线程就直接发请求
        if (Looper.myLooper() != Looper.getMainLooper()) {
            doBidRequest(dravivanPlacementId, source, listener, extra, startMs);
            return;
        }

        // 主线程投递任务
        TaskExecutor.execute(new BidRequestTask(dravivanPlacementId, source, listener, extra, startMs));
    }


    /**
     * Any Throwable during setup, including a null context, becomes a single
     * onErrorResponse("failed"); outcomes of requests that were actually sent arrive through the
     * callbacks instead.
     */
    static void doBidRequest(String dravivanPlacementId, String source,
                             BidResultListener listener, Map<String, Object> extra, long startMs) {
        try {
            PrivacyAuthority.getInstance();
            Context ctx = SdkContextHolder.getInstance().getContext();
            if (ctx == null) {
                throw new RuntimeException("bidRequest context is null");
            }

            AppSettingManager setting = AppSettingHolder.instance;
            boolean isTest = setting.isSettingFlagOn();

            // The client is built from the configured apiTimeout and passed to both paths;
            // requestBidOnce only uses it in test mode.
            NetworkClient client = NetworkClient.create(setting.response.apiTimeout);

            BidRequestFactory factory = new BidRequestFactory(ctx, dravivanPlacementId, source, extra, isTest, client);
            // The same callback serves both paths; on the single-URL path it is wrapped in
            // BidCallbackWrapper to fit the AttemptCallback type that requestBidOnce takes.
            BidResponseCallback callback = new BidResponseCallback(source, startMs, extra, listener);

            // 开关：是否走通用 Host 故障迁移通道
            if (!setting.isOpenDomainSwitch()) {
                // With the domain switch off, exactly one request goes to the URL from
                // CommonConstants.getAdBiddingUrl().
                requestBidOnce(ctx, CommonConstants.getAdBiddingUrl(), dravivanPlacementId, source, extra, isTest, client, new BidCallbackWrapper(callback));
                return;
            }
            HostFailover.executeWithFailover("/bidding", factory, callback);
        } catch (Throwable ignore) {
            notifyError(listener, "failed");
        }
    }


    /**
     * A null listener is ignored and anything the listener throws is swallowed, so reporting an
     * error can't throw out of doBidRequest's catch block.
     */
    static void notifyError(BidResultListener listener, String msg) {
        if (listener == null) return;
        try {
            listener.onErrorResponse(msg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 上报竞价赢得链接
     */
    public static void reportTrack(String reportUrl) {


        // Only a TrackUrlResult has its success flag logged; other results, and exceptions raised
        // inside the callback, are ignored.
        ApiResultCallback apiResultCallback = apiResult -> {
            try {
                if (null != apiResult) {
                    if (apiResult instanceof TrackUrlResult) {
                        TrackUrlResult result = (TrackUrlResult) apiResult;
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "reportTrackBidWin: " + result.success);
                    }
                }
            } catch (Exception e) {
            }
        };
        // A null or empty URL returns here without calling the tracking API.
        if (TextUtils.isEmpty(reportUrl)) return;
        try {


            // The URL is sent under the key trackUrl to the Tracking.handleTrackUrl expression
            // through ApiRegistry, with a fresh ComponentContext.
            ApiCallConfig apiCallConfig = new ApiCallConfig("@{Tracking.handleTrackUrl()}", true);
            HashMap<String, Object> data = new HashMap<>();
            data.put("trackUrl", reportUrl);
            apiCallConfig.params = data;
            ApiRegistry.INSTANCE.call(apiCallConfig, new ComponentContext(), apiResultCallback);

        } catch (Exception e) {
            // Exceptions while building or dispatching the call are only logged and do not reach
            // the caller.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackingApiProvider] tracking Failed: ", e));

        }
    }

    /**
     * Makes one bid request to url and reports to attemptCallback; a null or empty url, or any
     * Throwable during setup, goes to onError instead of being thrown.
     */
    static void requestBidOnce(Context ctx,
                               String url,
                               String dravivanPlacementId,
                               String source,
                               Map<String, Object> extra,
                               boolean isTest,
                               NetworkClient client,
                               AttemptCallback attemptCallback) {
        try {
            if (TextUtils.isEmpty(url)) {
                attemptCallback.onError(new IOException("invalid bidding url"));
                return;
            }
            final DravivanBidParameter parameter = new DravivanBidParameter(url);
            parameter.setBidInfo(dravivanPlacementId, source);

            // 将扩展参数写入 body，但不覆盖必须字段
            if (extra != null && !extra.isEmpty()) {
                // Extra entries fill in only keys the body lacks, so fields set by setBidInfo win;
                // for example, with a body that already has a and extra {a:1, b:2}, a stays
                // unchanged and b=2 is added, while null keys are dropped.
                Map<String, Object> body = parameter.getBody();
                for (Map.Entry<String, Object> e : extra.entrySet()) {
                    final String k = e.getKey();
                    if (k == null) continue;
                    // When getBody returns null, every extra entry with a non-null key is added.
                    if (body != null && body.containsKey(k)) continue; // 不覆盖基础字段
                    parameter.addBody(k, e.getValue());
                }
            }

            // URL and body are read after the merge, so both transport paths send the same
            // payload.
            final String fullUrl = parameter.getFullUrl();
            final String requestBody = parameter.getStringBody();


            // In test mode the request bypasses the Volley queue and goes straight through OkHttp
            // with the per-call client, BidResponseParser and an adapter around attemptCallback.
            if (isTest) {
                // 直接 OkHttp 请求
                OkHttpDirectRequester.buildCall(
                        fullUrl,
                        requestBody,
                        client,
                        1, new BidResponseParser(), new BidCallbackAdapter(attemptCallback));


                return;
            }
            // Otherwise the request joins the shared campaign queue, and DravivanBidRequest
            // handles parsing and the retry policy.
            final DravivanBidRequest request = new DravivanBidRequest(ctx, parameter, new BidRequestListener(attemptCallback));
            Networking.getCampaignRequestQueue().add(request);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "DravivanBidHelper request once failed", t);
            attemptCallback.onError(t);
        }
    }

    // 从 extra 中解析 mediation（source）
    private static String resolveMediation(Map<String, Object> extra) {
        try {
            if (extra == null || extra.isEmpty()) return null;
            // Mediation is read from the source key of extra; a non-string value is converted with
            // String.valueOf, so 5 becomes "5", and a missing key gives null.
            Object v = extra.get("source");
            if (v instanceof String) return (String) v;
            return v != null ? String.valueOf(v) : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    // Map 转 JSON，兼容 null 值
    public static JSONObject toRequestExtraJson(Map<String, Object> map) {
        // A null or empty map yields an empty object; empty keys are skipped, and null values
        // become JSONObject.NULL so their keys still appear.
        JSONObject json = new JSONObject();
        if (map == null || map.isEmpty()) return json;
        try {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String k = e.getKey();
                if (TextUtils.isEmpty(k)) continue;
                Object v = e.getValue();
                json.put(k, v == null ? JSONObject.NULL : v);
            }
        } catch (Throwable t) {
            // If a put fails midway, the entries added so far are kept and the partial object is
            // returned.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "toRequestExtraJson failed", t);
        }
        return json;
    }


    /**
     * Receives the bid outcome; an error carries only a message, such as "failed" from
     * doBidRequest's catch block.
     */
    public interface BidResultListener {
        void onSuccessResponse(DravivanBidResponse response);

        void onErrorResponse(String message);
    }

    /**
     * Posts sdk_bidding_failed with error_msg (null becomes an empty string) and a duration in
     * milliseconds since startMs; for example, startMs 1000 and a current elapsedRealtime of 1350
     * give 350.
     */
    static void trackBiddingFailed(String placementId, String errorMessage, long startMs, Map<String, Object> extra) {
        try {
            TrackEventData e = new TrackEventData((ComponentContext) null, "sdk_bidding_failed");
            e.adUnitId = placementId;
            String mediation = resolveMediation(extra);
            if (!TextUtils.isEmpty(mediation)) {
                e.mediation = mediation;
            }
            e.addParam("error_msg", errorMessage == null ? "" : errorMessage);
            long duration = android.os.SystemClock.elapsedRealtime() - startMs;
            e.addParam("duration", duration);
            TrackManager.getInstance().postEvent(e);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "trackBiddingFailed failed", t);
        }
    }

    /**
     * Posts sdk_bidding_request with the whole extra map as JSON under requestExtra, and sets
     * mediation only when extra has a non-empty source.
     */
    private static void trackBiddingRequest(String placementId, Map<String, Object> extra) {
        try {
            TrackEventData e = new TrackEventData((ComponentContext) null, "sdk_bidding_request");
            e.adUnitId = placementId;
            String mediation = resolveMediation(extra);
            if (!TextUtils.isEmpty(mediation)) {
                e.mediation = mediation;
            }
            e.addExtra("requestExtra", toRequestExtraJson(extra));
            TrackManager.getInstance().postEvent(e);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "trackBiddingRequest failed", t);
        }
    }

    /**
     * Posts sdk_bidding_success with requestId and the elapsed duration; like the other tracking
     * methods, it catches every Throwable so that analytics failures can't break a bid.
     */
    static void trackBiddingSuccess(String placementId, String requestId, long startMs, Map<String, Object> extra) {
        try {
            TrackEventData e = new TrackEventData((ComponentContext) null, "sdk_bidding_success");
            e.requestId = requestId;
            e.adUnitId = placementId;
            String mediation = resolveMediation(extra);
            if (!TextUtils.isEmpty(mediation)) {
                e.mediation = mediation;
            }
            long duration = android.os.SystemClock.elapsedRealtime() - startMs;
            e.addParam("duration", duration);
            TrackManager.getInstance().postEvent(e);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "trackBiddingSuccess failed", t);
        }
    }

}
