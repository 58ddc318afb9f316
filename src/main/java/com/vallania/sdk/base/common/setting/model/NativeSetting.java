package com.vallania.sdk.base.common.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeSetting {
    public static final NativeSetting DEFAULT = new NativeSetting();

    public long cacheSeconds = 3600;
    public long fetchTime;
    /** The part of a native ad's view that must be on screen before the ad shows; 0 or less: at once. */
    public double visibleRatio = 0.5;

    public static NativeSetting parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        NativeSetting setting = new NativeSetting();
        setting.cacheSeconds = json.optLong("cache_seconds", setting.cacheSeconds);
        setting.fetchTime = json.optLong("fetch_time", 0L);
        setting.visibleRatio = json.optDouble("visible_ratio", setting.visibleRatio);
        return setting;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("cache_seconds", cacheSeconds).put("fetch_time", fetchTime)
                .put("visible_ratio", visibleRatio);
    }
}
