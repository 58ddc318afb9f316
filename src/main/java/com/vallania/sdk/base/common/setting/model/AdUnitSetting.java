package com.vallania.sdk.base.common.setting.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of one ad unit (placement), answered by POST /unitSetting.
 */
public final class AdUnitSetting {
    public int adLoadType = -1;
    public long cacheSeconds = 3600;
    public long fetchTime;
    public int maxTrackRetryCount = 3;
    public String adTypeSetting = "";
    public String rewardName = "";
    public int rewardAmount;
    /** How a click opens a custom tab; without a custom-tab package the browser view is used. */
    public int cctOpenType;

    public static AdUnitSetting parse(int adLoadType, String json) throws JSONException {
        AdUnitSetting setting = new AdUnitSetting();
        JSONObject o = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        setting.adLoadType = o.optInt("ad_load_type", adLoadType);
        setting.cacheSeconds = o.optLong("cache_seconds", setting.cacheSeconds);
        setting.fetchTime = o.optLong("fetch_time", 0L);
        setting.maxTrackRetryCount = o.optInt("max_track_retry_count", setting.maxTrackRetryCount);
        setting.adTypeSetting = o.optString("ad_type_setting", setting.adTypeSetting);
        setting.rewardName = o.optString("reward_name", setting.rewardName);
        setting.rewardAmount = o.optInt("reward_amount", setting.rewardAmount);
        setting.cctOpenType = o.optInt("cct_open_type", setting.cctOpenType);
        return setting;
    }

    public static String toJson(AdUnitSetting setting) throws JSONException {
        return new JSONObject().put("ad_load_type", setting.adLoadType).put("cache_seconds", setting.cacheSeconds)
                .put("fetch_time", setting.fetchTime).put("max_track_retry_count", setting.maxTrackRetryCount)
                .put("ad_type_setting", setting.adTypeSetting).put("reward_name", setting.rewardName)
                .put("reward_amount", setting.rewardAmount)
                .put("cct_open_type", setting.cctOpenType).toString();
    }
}
