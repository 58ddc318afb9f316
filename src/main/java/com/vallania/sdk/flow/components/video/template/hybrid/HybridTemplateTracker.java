package com.vallania.sdk.flow.components.video.template.hybrid;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Turns hybrid-template events into tracking: fallbacks, page clicks, metrics sent by the page,
 * and tracking URLs routed through the api registry. Each method builds one TrackEventData, or one
 * ApiCallConfig, and posts it. reportFallback and reportClick return early on a null context and
 * log any thrown error. reportMetrics only guards its JSON parsing, and fireTrackUrl has no guard.
 */
public abstract class HybridTemplateTracker {

    public static void reportFallback(ComponentContext componentContext,
                                      AdResponse adResponse,
                                      int errorCode,
                                      String errorMsg) {
        // The log line is written before the null-context check, so even an untracked fallback
        // leaves a trace.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[HybridTemplateTracker] fallback code=" + errorCode + " msg=" + errorMsg);
        if (componentContext == null) {
            return;
        }

        try {
            TrackEventData event = new TrackEventData(adResponse, componentContext, "hybrid_template_fallback")
                    .addParam("error_code", errorCode)
                    .addParam("error_msg", errorMsg);

            // adResponse may be null here; def_id is added only when a hybrid template exists.
            HybridTemplate hybridTemplate = adResponse == null ? null : adResponse.getHybridTemplate();
            if (hybridTemplate != null) {
                event.addExtra("def_id", hybridTemplate.getDefTemplateId());
            }

            TrackManager.getInstance().postEvent(event);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridTemplateTracker] reportFallback failed: ", t));
        }
    }

    /** Reports a click of the page ("onHybridClick") as eventName, with the click position the web view recorded. */
    public static void reportClick(ComponentContext flowContext, AdResponse adResponse, String eventName,
                                   String offerId, String type, String currentFlow) {
        if (flowContext == null) {
            return;
        }
        try {
            // The click position is read from the context; a missing key skips that param instead
            // of sending null.
            Object clickX = flowContext.get("click_x");
            Object clickY = flowContext.get("click_y");
            TrackEventData clickEvent = new TrackEventData(adResponse, flowContext, eventName);
            // describe holds only non-empty fields and is still sent, as "{}", when all three are
            // empty.
            JSONObject describe = new JSONObject();
            if (!TextUtils.isEmpty(offerId)) {
                describe.put("offerId", offerId);
            }
            if (!TextUtils.isEmpty(type)) {
                describe.put("type", type);
            }
            if (!TextUtils.isEmpty(currentFlow)) {
                describe.put("currentFlow", currentFlow);
            }
            if (clickX != null) {
                clickEvent.addParam("x", clickX);
            }
            if (clickY != null) {
                clickEvent.addParam("y", clickY);
            }
            clickEvent.addParam("describe", describe.toString());
            TrackManager.getInstance().postEvent(clickEvent);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridTemplateTracker] reportTemplateClick failed: ", e));
        }
    }

    /**
     * 上报 H5 传入的 metrics 事件，extra 中的键值作为附加字段。
     */
    public static void reportMetrics(ComponentContext flowContext, String eventName, String extra) {
        // Unlike the other reporters, this one does not check flowContext for null.
        TrackEventData eventData = new TrackEventData(flowContext, eventName);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraDetails = new JSONObject(extra);
                Iterator<String> keys = extraDetails.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    Object v = extraDetails.opt(k);
                    // Both Java null and JSONObject.NULL are skipped; for example, extra
                    // {"a":1,"b":null} adds only a=1.
                    if (v == null || v == JSONObject.NULL) continue;
                    eventData.addExtra(k, v);
                }
            } catch (Throwable ignored) {
                // 非法的 JSON，直接丢弃
            }
        }
        // The event is posted even when extra is empty or is not valid JSON, just without extras.
        TrackManager.getInstance().postEvent(eventData);
    }

    /** Fires a tracking URL the page gives, through the flow's Tracking api. */
    public static void fireTrackUrl(ComponentContext flowContext, String trackUrl, String trackType) {
        HashMap<String, Object> ctxParams = new HashMap<>();
        // trackUrl is stored unchecked, even if null or empty; only trackType is filtered.
        ctxParams.put("trackUrl", trackUrl);
        if (!TextUtils.isEmpty(trackType)) {
            ctxParams.put("trackType", trackType);
        }
        // 标记为 h5 来源的跟踪
        ctxParams.put("trackSource", "h5");
        ApiCallConfig handler = new ApiCallConfig("@{Tracking.handleTrackUrl()}", true);
        handler.params = ctxParams;
        ApiRegistry.INSTANCE.call(handler, flowContext, null);
    }
}
