/*
 * Holds an interstitial's cache lifetime and fetch time, read from and written to JSON under the
 * same keys.
 */
package com.vallania.sdk.base.common.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class InterstitialSetting {
    public long cacheSeconds = 3600;
    public long fetchTime;

    public static InterstitialSetting parse(JSONObject json) {
        if (json == null) {
            // Null marks the part as absent, so AdTypeSetting leaves its interstitial unset.
            return null;
        }
        InterstitialSetting setting = new InterstitialSetting();
        setting.cacheSeconds = json.optLong("cache_seconds", setting.cacheSeconds);
        // Defaults to 0 until AdTypeSetting.init stamps it.
        setting.fetchTime = json.optLong("fetch_time", 0L);
        return setting;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("cache_seconds", cacheSeconds).put("fetch_time", fetchTime);
    }
}
