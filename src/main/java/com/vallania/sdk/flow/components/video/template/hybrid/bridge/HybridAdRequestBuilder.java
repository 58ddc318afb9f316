/*
 * Builds a JSON string that describes an ad load request for a hybrid page. The string holds the
 * load URL plus the query map and body map of a CommonParameter, filled with placement, format,
 * orientation, flow version, app group and session fields. Placement and format come from the
 * AdResponse when one is given; otherwise they come from a default AdFlowUnit stored in the
 * ComponentContext. Any exception during the build yields the string "{}".
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.iab.omid.library.zmaticoo.Omid;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.paramter.BaseParameter;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;

import java.util.Map;

import org.json.JSONObject;

public abstract class HybridAdRequestBuilder {
    /**
     * The result has the shape {"url":..,"query":{..},"body":{..}}. Either argument may be null;
     * with both null, the body still carries refresh, om_version, flow_v and ort among its
     * entries.
     */
    public static String buildAdRequestJson(AdResponse adResponse, ComponentContext pipelineContext) {
        try {
            String url = CommonConstants.getAdLoadUrl(CommonConstants.getHost());
            BaseParameter common = new CommonParameter(url);

            String adId = adResponse != null ? adResponse.getAdUnitId() : null;
            // Integer.valueOf needs a decimal id. For example, "123" gives pid 123, while "abc"
            // throws NumberFormatException, which the outer catch turns into "{}".
            if (!TextUtils.isEmpty(adId)) {
                common.addBody("pid", Integer.valueOf(adId));
            }
            common.addBody("refresh", Integer.valueOf(0));
            // om_version reports the version of the bundled Open Measurement library.
            common.addBody("om_version", Omid.getVersion());

            AppSettingManager settings = AppSettingHolder.instance;
            common.addBody("flow_v", settings.response.adFlowVersion);
            common.addBody("ort", Integer.valueOf(settings.response.adOrientation));

            if (adResponse != null) {
                common.addBody("adload_type", Integer.valueOf(adResponse.getAdFormat()));
            }

            String groupId = settings.response.appGroupId;
            if (!TextUtils.isEmpty(groupId)) {
                common.addBody("app_group_id", groupId);
            }

            if (pipelineContext != null) {
                AdFlowUnit fallback = (AdFlowUnit) pipelineContext.get("default_ad_model");
                // The fallback applies only when no AdResponse was given, so pid and adload_type
                // were not added above and nothing is overwritten. A non-numeric fallback unit id
                // fails the same way as a non-numeric adId.
                if (fallback != null && adResponse == null && !TextUtils.isEmpty(fallback.getUnitId())) {
                    common.addBody("pid", Integer.valueOf(fallback.getUnitId()));
                    common.addBody("adload_type", Integer.valueOf(fallback.adType));
                }
                // The session id is added as whatever object the context holds, and JSONObject
                // stores it as given.
                Object sessionId = pipelineContext.get("adSessionId");
                if (sessionId != null) {
                    common.addBody("sdk_request_id", sessionId);
                }
            }

            JSONObject result = new JSONObject();
            result.put("url", url);

            Map<String, Object> qp = common.getQuery();
            JSONObject qpJson = new JSONObject();
            if (qp != null) {
                for (Map.Entry<String, Object> entry : qp.entrySet()) {
                    // Null keys are skipped. Null values become JSONObject.NULL so that the key
                    // still appears, with null, in the JSON.
                    if (entry.getKey() == null) continue;
                    Object value = entry.getValue();
                    if (value == null) {
                        value = JSONObject.NULL;
                    }
                    qpJson.put(entry.getKey(), value);
                }
            }
            result.put("query", qpJson);

            Map<String, Object> bp = common.getBody();
            JSONObject bpJson = new JSONObject();
            if (bp != null) {
                for (Map.Entry<String, Object> entry : bp.entrySet()) {
                    if (entry.getKey() == null) continue;
                    Object value = entry.getValue();
                    if (value == null) {
                        value = JSONObject.NULL;
                    }
                    bpJson.put(entry.getKey(), value);
                }
            }
            result.put("body", bpJson);

            return result.toString();
        } catch (Throwable e) {
            // Any failure, whether a number parse, a cast or a JSON error, returns an empty object
            // instead of propagating.
            return "{}";
        }
    }
}
