/*
 * Holds a rewarded video's cache lifetime, fetch time and exit-confirm dialog setup. parse and
 * toJson use the same keys, so toJson's output parses back to equal values. DEFAULT is an instance
 * built from the field initializers.
 */
package com.vallania.sdk.base.common.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class RewardedVideoSetting {
    /**
     * Holds the initializer values: a 3600-second cache, exit confirm on, the two English texts
     * and an empty left-time text.
     */
    public static final RewardedVideoSetting DEFAULT = new RewardedVideoSetting();

    public long cacheSeconds = 3600;
    public long fetchTime;
    /** 1: closing before the reward asks through the exit-confirm dialog; else the ad closes at once. */
    public int exitConfirmMode = 1;
    /** The exit-confirm dialog's texts: the continue button, the reward granted, the reward still ahead ("&" is the seconds left). */
    public String continueWatchText = "Continue Watching";
    public String rewardGrantedText = "Reward Received";
    public String rewardLeftTimeText = "";

    public static RewardedVideoSetting parse(JSONObject json) {
        if (json == null) {
            // No rewarded_video object in the response gives no part.
            return null;
        }
        RewardedVideoSetting setting = new RewardedVideoSetting();
        setting.cacheSeconds = json.optLong("cache_seconds", setting.cacheSeconds);
        setting.fetchTime = json.optLong("fetch_time", 0L);
        // A missing key keeps the field's initializer, so no exit_confirm_mode gives 1. fetch_time
        // differs and falls back to 0.
        setting.exitConfirmMode = json.optInt("exit_confirm_mode", setting.exitConfirmMode);
        setting.continueWatchText = json.optString("continue_watch_text", setting.continueWatchText);
        setting.rewardGrantedText = json.optString("reward_granted_text", setting.rewardGrantedText);
        setting.rewardLeftTimeText = json.optString("reward_left_time_text", setting.rewardLeftTimeText);
        return setting;
    }

    public JSONObject toJson() throws JSONException {
        // Every field is written, including fetchTime, so a stored copy keeps when it was fetched.
        return new JSONObject().put("cache_seconds", cacheSeconds).put("fetch_time", fetchTime)
                .put("exit_confirm_mode", exitConfirmMode).put("continue_watch_text", continueWatchText)
                .put("reward_granted_text", rewardGrantedText).put("reward_left_time_text", rewardLeftTimeText);
    }
}
