package com.vallania.sdk.base.common.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerSetting {
    public static final BannerSetting DEFAULT = new BannerSetting();

    public long cacheSeconds = 3600;
    public long fetchTime;
    /** 1: ads recovered from the database are shown newest first. */
    public int priorityMode;

    public static BannerSetting parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerSetting setting = new BannerSetting();
        setting.cacheSeconds = json.optLong("cache_seconds", setting.cacheSeconds);
        setting.fetchTime = json.optLong("fetch_time", 0L);
        setting.priorityMode = json.optInt("priority_mode");
        return setting;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("cache_seconds", cacheSeconds).put("fetch_time", fetchTime)
                .put("priority_mode", priorityMode);
    }
}
