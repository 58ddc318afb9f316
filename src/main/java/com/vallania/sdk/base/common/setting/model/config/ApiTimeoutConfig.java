/*
 * Holds one timeout policy per request category and converts the set to and from JSON text. The
 * constructor fills every category with a shared default policy, and fromJson replaces only the
 * categories found in the input. toJsonString writes each policy as a nested JSON string, which
 * fromJson reads back through optPolicyObject. Malformed input is logged and yields the defaults,
 * and getAdApi restores the default if the public field was set to null.
 */
package com.vallania.sdk.base.common.setting.model.config;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.volley.TimeoutPolicy;

import org.json.JSONObject;

public final class ApiTimeoutConfig {
    /**
     * These are shared default instances: every config that has not overridden a category points
     * at the same TimeoutPolicy object, not a copy. Each takes three values, and
     * FILE_DOWNLOAD_TIMEOUTS differs from DEFAULT_TIMEOUTS only in its middle one.
     */
    public static final TimeoutPolicy DEFAULT_TIMEOUTS = new TimeoutPolicy(30000L, 30000L, 30000L);
    public static final TimeoutPolicy FILE_DOWNLOAD_TIMEOUTS = new TimeoutPolicy(30000L, 60000L, 30000L);
    public static final TimeoutPolicy TRACK_TIMEOUTS = new TimeoutPolicy(15000L, 15000L, 15000L);
    public TimeoutPolicy adApi;
    public TimeoutPolicy metricsApi;
    public TimeoutPolicy fileDownload;
    public TimeoutPolicy trackApi;
    public TimeoutPolicy otherApi;

    public ApiTimeoutConfig() {
        adApi = DEFAULT_TIMEOUTS;
        metricsApi = DEFAULT_TIMEOUTS;
        fileDownload = FILE_DOWNLOAD_TIMEOUTS;
        trackApi = TRACK_TIMEOUTS;
        otherApi = DEFAULT_TIMEOUTS;
    }

    public static ApiTimeoutConfig fromJson(String json) {
        // Parsing starts from the defaults, so a null or empty string, or an absent key, keeps
        // that category's default policy.
        ApiTimeoutConfig backport = new ApiTimeoutConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject adApiJsonObject = optPolicyObject(jsonObject, "adApi");
                if (adApiJsonObject != null) {
                    backport.adApi = TimeoutPolicy.fromJson(adApiJsonObject);
                }
                JSONObject metricsApiJsonObject = optPolicyObject(jsonObject, "metricsApi");
                if (metricsApiJsonObject != null) {
                    backport.metricsApi = TimeoutPolicy.fromJson(metricsApiJsonObject);
                }
                JSONObject fileDownloadJsonObject = optPolicyObject(jsonObject, "fileDownload");
                if (fileDownloadJsonObject != null) {
                    backport.fileDownload = TimeoutPolicy.fromJson(fileDownloadJsonObject);
                }
                JSONObject trackApiJsonObject = optPolicyObject(jsonObject, "trackApi");
                if (trackApiJsonObject != null) {
                    backport.trackApi = TimeoutPolicy.fromJson(trackApiJsonObject);
                }
                JSONObject otherApiJsonObject = optPolicyObject(jsonObject, "otherApi");
                if (otherApiJsonObject != null) {
                    backport.otherApi = TimeoutPolicy.fromJson(otherApiJsonObject);
                }
            } catch (Exception e) {
                // Any exception is logged here, including malformed top-level text. Categories
                // replaced before the failure keep their parsed values, and the rest stay at their
                // defaults.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "toModel, e = " + e);
            }
        }
        return backport;
    }

    /**
     * Accepts either a nested object or a string holding object JSON, because toJsonString writes
     * each policy as a string. For example, {"adApi":"{...}"} is parsed from the text, while
     * {"trackApi":{...}} is taken as it is. A missing key, empty text, or text that is not a JSON
     * object yields null, so the caller keeps the default.
     */
    private static JSONObject optPolicyObject(JSONObject jsonObject, String key) {
        JSONObject value = jsonObject.optJSONObject(key);
        if (value == null) {
            String text = jsonObject.optString(key, null);
            if (!TextUtils.isEmpty(text)) {
                try {
                    value = new JSONObject(text);
                } catch (Exception e) {
                    value = null;
                }
            }
        }
        return value;
    }

    public static String toJsonString(ApiTimeoutConfig policy) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null result from TimeoutPolicy.toJsonString leaves that key out, so a later
            // fromJson falls back to the default for it.
            String adApi = TimeoutPolicy.toJsonString(policy.adApi);
            if (adApi != null) {
                jsonObject.put("adApi", adApi);
            }
            String metricsApi = TimeoutPolicy.toJsonString(policy.metricsApi);
            if (metricsApi != null) {
                jsonObject.put("metricsApi", metricsApi);
            }
            String fileDownload = TimeoutPolicy.toJsonString(policy.fileDownload);
            if (fileDownload != null) {
                jsonObject.put("fileDownload", fileDownload);
            }
            String trackApi = TimeoutPolicy.toJsonString(policy.trackApi);
            if (trackApi != null) {
                jsonObject.put("trackApi", trackApi);
            }
            String otherApi = TimeoutPolicy.toJsonString(policy.otherApi);
            if (otherApi != null) {
                jsonObject.put("otherApi", otherApi);
            }
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ApiTimeOutConfig] toJsonString Failed: " + ex);
        }

        return jsonObject.toString();
    }

    public final TimeoutPolicy getAdApi() {
        if (adApi == null) {
            adApi = DEFAULT_TIMEOUTS;
        }
        return adApi;
    }

}
