package com.vallania.sdk.base.common.setting.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerSetting {
    public static final BannerSetting DEFAULT = new BannerSetting();

    public long cacheSeconds = 3600;
    public long fetchTime;
    /** 1: ads recovered from the database are shown newest first. */
    public int priorityMode;
    /** Share of the banner's area that must be on screen before it shows (0 or less: shown once attached). */
    public double visibilityThreshold = 0.5;
    /** Milliseconds the banner is reported to need on screen. */
    public long visibilityDuration;
    /** Milliseconds before the close button of a closable banner shows. */
    public long closeButtonDelay;
    /** 1: a show error removes the banner's view from the BannerAd. */
    public int showErrorMode;
    /** 1: detaching the BannerAd from its window clears the shown banner's context. */
    public int detachAction;
    /** 1: a video banner starts only once it is visible; 0: it starts when shown. */
    public int bannerVisibilityCheck = 1;

    public static BannerSetting parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerSetting setting = new BannerSetting();
        setting.cacheSeconds = json.optLong("cache_seconds", setting.cacheSeconds);
        setting.fetchTime = json.optLong("fetch_time", 0L);
        setting.priorityMode = json.optInt("priority_mode");
        setting.visibilityThreshold = json.optDouble("visibility_threshold", setting.visibilityThreshold);
        setting.visibilityDuration = json.optLong("visibility_duration");
        setting.closeButtonDelay = json.optLong("close_button_delay");
        setting.showErrorMode = json.optInt("show_error_mode");
        setting.detachAction = json.optInt("detach_action");
        setting.bannerVisibilityCheck = json.optInt("banner_visibility_check", setting.bannerVisibilityCheck);
        return setting;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("cache_seconds", cacheSeconds).put("fetch_time", fetchTime)
                .put("priority_mode", priorityMode).put("visibility_threshold", visibilityThreshold)
                .put("visibility_duration", visibilityDuration).put("close_button_delay", closeButtonDelay)
                .put("show_error_mode", showErrorMode).put("detach_action", detachAction)
                .put("banner_visibility_check", bannerVisibilityCheck);
    }
}
