/*
 * Carries two memory-cache limits and converts them to and from JSON. Absent keys, empty input or
 * unparseable text leave the defaults of 500 and 0.03.
 */
package com.vallania.sdk.base.common.setting.model.config;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import org.json.JSONObject;

public final class CacheStrategyConfig {
    public int maximumRamUsage = 500;
    public double maximumRamUsageRatio = 0.03f;

    public static CacheStrategyConfig fromJson(String json) {
        CacheStrategyConfig backport = new CacheStrategyConfig();
        if (TextUtils.isEmpty(json)) {
            return backport;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // These fallbacks repeat the field initializers, so a changed default must be edited
            // in both places, or "{}" and an empty string would give different results.
            backport.maximumRamUsage = jsonObject.optInt("maximumRamUsage", 500);
            backport.maximumRamUsageRatio = jsonObject.optDouble("maximumRamUsageRatio",
                    0.03f);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "toModel, e = " + e);
        }
        return backport;
    }

    /**
     * Writes both fields as numbers under the same keys fromJson reads, so the output round-trips.
     */
    public static String toJsonString(CacheStrategyConfig cacheStrategyConfig) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("maximumRamUsage", cacheStrategyConfig.maximumRamUsage);
            jsonObject.put("maximumRamUsageRatio", cacheStrategyConfig.maximumRamUsageRatio);
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [CacheStrategyConfig] toJsonString Failed: " + ex);
        }

        return jsonObject.toString();
    }
}
