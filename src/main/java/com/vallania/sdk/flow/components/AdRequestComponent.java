/*
 * Builds one ad request from the flow context and the component config, sends it, and turns the
 * server's answer into a success or failure result for the flow. execute reads the ad unit model
 * from "default_ad_model" and builds form parameters from the auto-load flag, custom data and
 * session id. It takes "extraMap" out of the context, creates an AdLoader with a listener, records
 * a start metric and a start time, and fires the request. A response is stored in the context and
 * passed to onLoadSuccess. An error is mapped to a ComponentError code and passed to
 * onLoadFailure, which updates stored settings for two codes before reporting the result.
 * requestStartTime is shared state: execute writes it and both listener methods read it to compute
 * durations.
 */
package com.vallania.sdk.flow.components;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdResponseStatusManager;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.authority.PrivacyAuthority;
import com.vallania.sdk.base.common.campaign.CampaignErrorCodes;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.util.CustomDataParser;
import com.vallania.sdk.base.network.AdLoader;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.AdRequestListener;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.DravivanBidHelper;
import com.vallania.sdk.base.network.NetworkMonitorCallback;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SceneComponent(value = "ad_request", threadMode = SceneComponent.ThreadMode.BACKGROUND)
public class AdRequestComponent extends BaseComponent implements IComponent {

    /**
     * Set from elapsedRealtime just before the request fires; both listener methods subtract it
     * from the clock. For example, a start of 10000 ms and a response at 10350 ms give a
     * "duration" of 350.
     */
    public long requestStartTime;

    /**
     * Records a "load_request" metric with the URL (empty when request.request is null), the
     * format and the request extras as JSON. Any Throwable is logged and swallowed, so a metric
     * failure cannot stop execute from sending the request.
     */
    public static void trackAdRequestStart(ComponentContext context, AdLoader request, String adType, Map requestExtra) {
        try {
            TrackEventData event = new TrackEventData(context, "load_request").
                                    addParam("request_url", request.request == null? "" : request.request.getUrl()).
                                    addParam("ad_format", adType)
                                    .addExtra("requestExtra", DravivanBidHelper.toRequestExtraJson(requestExtra));
            TrackManager.getInstance().collectMetric(event);
        } catch (Throwable e) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", LogMessages.concat("[AdRequestComponent] trackAdRequestStart failed :", e));
        }
    }

    @Override
    public final void execute(final ComponentContext context, final MainThreadCallback callback, JSONObject config) {
        // Any Throwable from setup, including the null-config exception and a failed cast or
        // missing model, ends up in onLoadFailure with code 20106.
        try {
            VallaniaLog.logDuration(23);
            this.config = config;
            if (config == null) {
                throw new IllegalStateException("ad config cannot be null");
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdRequestComponent] thread name-->" + Thread.currentThread().getName());

            PrivacyAuthority.getInstance().getClass();

            AdFlowUnit cfg = (AdFlowUnit) context.get("default_ad_model");
            String adUnitId = cfg.getUnitId();
            AdType adType = AdType.fromValue(cfg.adType);
            VallaniaLog.logDuration(24);
            HashMap<String, Object> formParams = new HashMap<String, Object>();
            // Defaults to 0 when the context has no "is_auto_load" key; true gives 1 and false
            // gives 0.
            int isPolling = 0;
            if(context.has("is_auto_load"))
            {
                boolean b = (Boolean)context.get("is_auto_load");
                isPolling = b ? 1 : 0;
            }
            formParams.put("polling", isPolling);
            // "polling" is put before the custom data is merged, so a custom key of that name
            // replaces it. "sdk_request_id" is put afterwards, so it wins over a custom key of the
            // same name.
            JSONObject requestParameters = config.optJSONObject("requestParameters");
            if (requestParameters != null) {
                JSONObject customData = requestParameters.optJSONObject("customData");
                formParams.putAll(CustomDataParser.parse(customData));
            }
            formParams.put("sdk_request_id", context.get("adSessionId"));
            // The extras are removed from the context after reading, so only this request gets
            // them; a later run with the same context sees null.
            Map requestExtra = (Map) context.get("extraMap");
            context.remove("extraMap");
            VallaniaLog.logDuration(25);
            AdLoader request = new AdLoader(adType, adUnitId, SdkContextHolder.getInstance().getContext(), (String) context.get("biddingRequestId"), formParams, requestExtra);
            VallaniaLog.logDuration(26);
            request.callback = new AdRequestListener() {
                @Override
                public void onAdResponse(final AdResponse customerAdserverResponse) {
                    VallaniaLog.logDuration(27);
                    // The success metric is sent before any processing, so it is counted even if
                    // handling the response then fails.
                    TrackManager.getInstance().collectMetric(new TrackEventData(customerAdserverResponse, context, "request_success").
                            addParam("response_status", "success").
                            addParam("duration", SystemClock.elapsedRealtime() - requestStartTime));
                    try {
                        // Marks the response as header bidding (1) only when "biddingRequestId" is
                        // non-empty; null or "" gives 0.
                        customerAdserverResponse.setIsHB(TextUtils.isEmpty((CharSequence) context.get("biddingRequestId")) ? 0 : 1);
                        // Polling is read again from the context when the response arrives, not
                        // taken from the isPolling value built during setup.
                        int polling = context.has("is_auto_load") ? ((Boolean) context.get("is_auto_load")) ? 1 : 0 : 0;
                        customerAdserverResponse.setPolling(polling);
                        context.put("adResponse", customerAdserverResponse);
                        context.put("adType", customerAdserverResponse.getAdType());
                        // Only responses to non-polling loads are marked as in use under the
                        // response id.
                        if(polling==0) {
                          AdResponseStatusManager.markAsUsing(context, customerAdserverResponse.getId());
                        }
                        VallaniaLog.logDuration(28);
                        // An exception thrown by onLoadSuccess becomes failure 20106. An exception
                        // in the earlier steps reaches the outer catch, which only logs, so
                        // neither onLoadSuccess nor onLoadFailure runs for it.
                        try {
                            VallaniaLog.logDuration(29);
                            AdRequestComponent.this.onLoadSuccess(context, callback);
                        } catch (Exception e) {
                            AdRequestComponent.this.onLoadFailure(context, ComponentError.createCustomInternalMsg(20106, "handleAdSuccess error " + e.getMessage()),callback);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", "[AdRequestComponent] adlistener onSuccess callback failed :" + e);
                    }
                }

                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    VallaniaLog.logDuration(30);

                    // Two metrics go out before mapping: "request_failed" with the message from
                    // getErrorMsg and the elapsed time, and a "load_lifecycle" event marking the
                    // failed request.
                    TrackManager.getInstance().collectMetric(new TrackEventData(context, "request_failed")
                    .addParam("error_msg", getErrorMsg(volleyError))
                    .addParam("duration", SystemClock.elapsedRealtime() - requestStartTime));
                    TrackManager.getInstance().collectMetric(new TrackEventData(context, "load_lifecycle").
                            addParam("site", "request_failed"));

                    try {
                        if (volleyError instanceof HttpStatusException) {
                            final HttpStatusException error = (HttpStatusException) volleyError;
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[AdRequestComponent]  error :" + error.getMessage());
                            // Server error types map to component codes: 1 to 20105 (no fill,
                            // which also raises the stored fail count in onLoadFailure), 2 to
                            // 20107, 3 to 20110 (which saves the device state flag), 5 to 20115, 8
                            // to 20104 with the server message, and 9 to 20114. Any other type
                            // gives 20108.
                            int errorType = CampaignErrorCodes.toErrorType(error.errorCode);
                            switch (errorType) {
                                case 1:
                                    onLoadFailure(context, ComponentError.createCustomMsg(20105, "load failed no ad fill"),callback);
                                    break;
                                case 2:
                                    onLoadFailure(context, ComponentError.create(20107),callback);
                                    break;
                                case 3:
                                    onLoadFailure(context, ComponentError.create(20110),callback);
                                    break;
                                case 5:
                                    onLoadFailure(context, ComponentError.createCustomInternalMsg(20115, (TextUtils.isEmpty(volleyError.getMessage())) ? "parse ad response error" : volleyError.getMessage()),callback);
                                    break;
                                case 8:
                                    onLoadFailure(context, ComponentError.createCustomMsg(20104, error.getMessage()),callback);
                                    break;
                                case 9:
                                    onLoadFailure(context, ComponentError.create(20114),callback);
                                    break;
                                default:
                                    onLoadFailure(context, ComponentError.createCustomInternalMsg(20108, !TextUtils.isEmpty(volleyError.getMessage()) ? volleyError.getMessage() : "SDKNetworkError msg is null"),callback);
                                    break;
                            }
                        } else {
                            // Errors that are not HTTP status errors, including a null error,
                            // become 20106 with their message or a placeholder.
                            String error_msg = "network error msg is null";
                            if(volleyError!=null && !TextUtils.isEmpty(volleyError.getMessage())) {
                                error_msg = volleyError.getMessage();
                            }
                            onLoadFailure(context, ComponentError.createCustomInternalMsg(20106,error_msg),callback);
                        }
                        VallaniaLog.logDuration(31);
                    } catch (Exception e) {
                        // If building the error itself throws, the flow still gets a 20106 failure
                        // carrying that exception's message.
                        onLoadFailure(context, ComponentError.createCustomInternalMsg(20106, e.getMessage()),callback);
                    }
                }
            };
            // Maps the type to the metric's format label; any type other than the four named ones
            // is reported as "INTERSTITIAL".
            trackAdRequestStart(context, request, adType == AdType.BANNER ? "BANNER" : adType == AdType.NATIVE ? "NATIVE" : adType == AdType.REWARDED_VIDEO ? "REWARDED_VIDEO" : adType == AdType.SPLASH ? "SPLASH" : "INTERSTITIAL", requestExtra);
            requestStartTime = SystemClock.elapsedRealtime();
            // Each URL reported through this monitor is sent as a "network_duration" metric tied
            // to this context.
            Networking.setNetworkMonitorCallback(new NetworkMonitorCallback() {
                @Override
                public void onRequestUrl(String url) {
                    TrackManager.getInstance().collectMetric(new TrackEventData(context, "network_duration").
                                                                            addParam("request_url", url));
                }
            });
            // The response comes back through request.callback, so the listener must be assigned
            // before this call.
            request.deliverNextResponse();
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", LogMessages.concat("[AdRequestComponent] Failed to execute campaign request :", throwable));
            onLoadFailure(context, ComponentError.createCustomInternalMsg(20106, "Failed to execute campaign request " + throwable.getMessage()),callback);
        }
    }

    /**
     * Uses the same type-to-code mapping as onErrorResponse but mostly takes each code's default
     * message; only type 8 and the fallback use the error's own text. If something throws here,
     * the result is the exception's message, which may be null.
     */
    private String getErrorMsg(VolleyError volleyError) {
        String error_msg = "SDKNetworkError msg is null";
        try{
        if (volleyError instanceof HttpStatusException) {
            HttpStatusException httpStatusError = (HttpStatusException) volleyError;
            int errorType = CampaignErrorCodes.toErrorType(httpStatusError.errorCode);
            switch (errorType) {
                case 1:
                    error_msg = ComponentError.getDefaultMessage(20105);
                    break;
                case 2:
                    error_msg = ComponentError.getDefaultMessage(20107);
                    break;
                case 3:
                    error_msg = ComponentError.getDefaultMessage(20110);
                    break;
                case 5:
                    error_msg = ComponentError.getDefaultMessage(20115);
                    break;
                case 8:
                    error_msg = httpStatusError.getMessage();
                    break;
                case 9:
                    error_msg = ComponentError.getDefaultMessage(20114);
                    break;
                default:
                    error_msg = (TextUtils.isEmpty(volleyError.getMessage()))?error_msg:volleyError.getMessage();
            }
        }else {
            error_msg = "network error msg is null";
            if(volleyError!=null && !TextUtils.isEmpty(volleyError.getMessage())) {
                error_msg = volleyError.getMessage();
            }
         }
        }catch(Exception e){
            error_msg =  e.getMessage();
        }
        return error_msg;
    }


    /**
     * Completes the flow callback first, then resets the stored failure count and timestamp to 0,
     * so one success clears earlier failures.
     */
    public final void onLoadSuccess(ComponentContext context, MainThreadCallback callback) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [AdRequestComponent] success");
        callback.onComplete();
        PrefWriter.put(PrefKeys.adRequestFailTimes, 0);
        PrefWriter.put(PrefKeys.adRequestFailTimestamp, 0L);
    }

    /**
     * Code 20105 raises the stored request-fail count and 20110 saves the device state flag.
     * "load_campaign_status" is set to "finish" before the result is reported. With a null error
     * both checks are skipped, and the log line then throws into the catch after the result has
     * already been reported.
     */
    public final void onLoadFailure(ComponentContext context, ComponentError error, ComponentCallback callback) {
        try {
            if (error != null && error.getErrorCode() == 20105) {
                AppSettingHolder.instance.increaseRequestFailTimes();
            }
            if (error != null && error.getErrorCode() == 20110) {
                AppSettingManager.saveBlackDeviceState(true);
            }
            context.put("load_campaign_status", "finish");
            onComponentResult(callback, false, error,context);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdRequestComponent", "[AdRequestComponent] ad request failed :" + error.getMessage());
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdRequestComponent] onError Failed: " + e);
        }
    }
}
