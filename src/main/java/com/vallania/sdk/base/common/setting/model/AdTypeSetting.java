/*
 * Reads and writes the settings of one ad type as JSON. parse fills each of the four per-type
 * parts from its own key and leaves a part null when its key is absent. toJson writes back only
 * the parts that are set, so its output parses to the same parts. Parts parsed without
 * "fetch_time" hold 0 until init stamps them.
 */
package com.vallania.sdk.base.common.setting.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of one ad type, answered by POST /adtypeSetting; only the part of the asked type is set.
 */
public final class AdTypeSetting {
    public String testIds = "";
    public RewardedVideoSetting rewardedVideo;
    public InterstitialSetting interstitial;
    public BannerSetting banner;
    public NativeSetting nativeSetting;

    public static AdTypeSetting parse(String json) throws JSONException {
        AdTypeSetting setting = new AdTypeSetting();
        // A null or empty string becomes an empty object, so every part stays null and testIds
        // stays "" instead of throwing; malformed non-empty text still throws JSONException.
        JSONObject o = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        setting.testIds = o.optString("test_ids", setting.testIds);
        // optJSONObject gives null for a missing or non-object value, and each part's parse then
        // returns null.
        setting.rewardedVideo = RewardedVideoSetting.parse(o.optJSONObject("rewarded_video"));
        setting.interstitial = InterstitialSetting.parse(o.optJSONObject("interstitial"));
        setting.banner = BannerSetting.parse(o.optJSONObject("banner"));
        setting.nativeSetting = NativeSetting.parse(o.optJSONObject("native_setting"));
        return setting;
    }

    public static String toJson(AdTypeSetting setting) throws JSONException {
        // test_ids is always written, even when it is "".
        JSONObject o = new JSONObject().put("test_ids", setting.testIds);
        if (setting.rewardedVideo != null) o.put("rewarded_video", setting.rewardedVideo.toJson());
        if (setting.interstitial != null) o.put("interstitial", setting.interstitial.toJson());
        if (setting.banner != null) o.put("banner", setting.banner.toJson());
        if (setting.nativeSetting != null) o.put("native_setting", setting.nativeSetting.toJson());
        return o.toString();
    }

    /** Marks the fetched parts with the time they were fetched. */
    public void init() {
        // One reading of the clock is shared, so all parts get the same fetch time.
        long now = System.currentTimeMillis();
        if (rewardedVideo != null) rewardedVideo.fetchTime = now;
        if (interstitial != null) interstitial.fetchTime = now;
        if (banner != null) banner.fetchTime = now;
        if (nativeSetting != null) nativeSetting.fetchTime = now;
    }
}
