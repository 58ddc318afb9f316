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
    /** Milliseconds a banner unit waits between loads the host asks for; 0: no wait. */
    public int loadInterval;
    /** 1: a banner shows the Dravivan logo at its top right. */
    public int showType = 1;
    /** The reward's id, tracked with the reward. */
    public String rewardId = "";
    /** Seconds a video may stall before it counts as stuck: 2 to 30, -1 turns the check off, else 4. */
    public int stuckTimeoutSec;
    /** The navigation button a video offers to its end card: 0 none, 1 always, 2 when the ad's body is complete. */
    public int endCardType;
    /** Seconds of play before that navigation button shows. */
    public int closeSeconds;
    /** Clicks the close button of a full-screen banner needs, and its touch area (see the ad's own values). */
    public int closeBtClickCount;
    public int closeBtHotspot;
    /** Milliseconds the close button of a video ignores clicks once it shows. */
    public int closeClickDelay;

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
        setting.loadInterval = o.optInt("load_interval", setting.loadInterval);
        setting.showType = o.optInt("show_type", setting.showType);
        setting.rewardId = o.optString("reward_id", setting.rewardId);
        setting.stuckTimeoutSec = o.optInt("stuck_timeout_sec", setting.stuckTimeoutSec);
        setting.endCardType = o.optInt("end_card_type", setting.endCardType);
        setting.closeSeconds = o.optInt("close_seconds", setting.closeSeconds);
        setting.closeBtClickCount = o.optInt("close_bt_click_count", setting.closeBtClickCount);
        setting.closeBtHotspot = o.optInt("close_bt_hotspot", setting.closeBtHotspot);
        setting.closeClickDelay = o.optInt("close_click_delay", setting.closeClickDelay);
        return setting;
    }

    public static String toJson(AdUnitSetting setting) throws JSONException {
        return new JSONObject().put("ad_load_type", setting.adLoadType).put("cache_seconds", setting.cacheSeconds)
                .put("fetch_time", setting.fetchTime).put("max_track_retry_count", setting.maxTrackRetryCount)
                .put("ad_type_setting", setting.adTypeSetting).put("reward_name", setting.rewardName)
                .put("reward_amount", setting.rewardAmount)
                .put("cct_open_type", setting.cctOpenType)
                .put("load_interval", setting.loadInterval).put("show_type", setting.showType)
                .put("reward_id", setting.rewardId).put("stuck_timeout_sec", setting.stuckTimeoutSec)
                .put("end_card_type", setting.endCardType).put("close_seconds", setting.closeSeconds)
                .put("close_bt_click_count", setting.closeBtClickCount).put("close_bt_hotspot", setting.closeBtHotspot)
                .put("close_click_delay", setting.closeClickDelay).toString();
    }
}
