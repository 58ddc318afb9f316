package com.vallania.sdk.base.common.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerSetting {
    public static final BannerSetting DEFAULT = new BannerSetting();

    public long cacheSeconds = 3600;
    public long fetchTime;

    public static BannerSetting parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerSetting setting = new BannerSetting();
        setting.cacheSeconds = json.optLong("cache_seconds", setting.cacheSeconds);
        setting.fetchTime = json.optLong("fetch_time", 0L);
        return setting;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("cache_seconds", cacheSeconds).put("fetch_time", fetchTime);
    }
}
