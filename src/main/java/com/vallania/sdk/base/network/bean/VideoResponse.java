/*
 * Parses the video part of an ad into trackers, per-event tracking urls, icons, companion end
 * cards, click targets and the video's size. fromJson returns null for a null object. Otherwise it
 * fills each field from its key, hands nested objects to Icon.fromJson and Companion.fromJson, and
 * exposes the results through final getters.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * VAST-like video part of an ad ("video_response").
 */
public class VideoResponse {
    public String[] impTrackers;
    public String[] clickTrackers;
    public String[] error;
    public Map<VideoEvent, String[]> trackEvent;
    public Icon[] icon;
    public Companion companion;
    /**
     * companion holds the single "companion" object and companions the "companions" array; the two
     * are parsed independently, and either may be null.
     */
    public Companion[] companions;
    public String clickThroughUrl;
    public String clickInlineInstallUrl;
    public int width;
    public int height;

    public static VideoResponse fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoResponse video = new VideoResponse();
        video.impTrackers = BeanJson.strings(json.optJSONArray("imp_trackers"));
        video.clickTrackers = BeanJson.strings(json.optJSONArray("click_trackers"));
        video.error = BeanJson.strings(json.optJSONArray("error"));
        video.trackEvent = BeanJson.events(json.optJSONObject("track_event"));
        // icon stays null when "icon" is missing or not an array; otherwise the array has one slot
        // per element, in the same order.
        JSONArray icons = json.optJSONArray("icon");
        if (icons != null) {
            video.icon = new Icon[icons.length()];
            for (int i = 0; i < icons.length(); i++) {
                video.icon[i] = Icon.fromJson(icons.optJSONObject(i));
            }
        }
        video.companion = Companion.fromJson(json.optJSONObject("companion"));
        // A slot is null when its element is not a JSON object, because optJSONObject gives null
        // and Companion.fromJson returns null for it. For example, [{...}, 5] gives a two-slot
        // array whose second entry is null.
        JSONArray companions = json.optJSONArray("companions");
        if (companions != null) {
            video.companions = new Companion[companions.length()];
            for (int i = 0; i < companions.length(); i++) {
                video.companions[i] = Companion.fromJson(companions.optJSONObject(i));
            }
        }
        video.clickThroughUrl = json.optString("click_through_url");
        video.clickInlineInstallUrl = json.optString("click_inline_install_url");
        video.width = json.optInt("width");
        video.height = json.optInt("height");
        return video;
    }

    public final String[] getImpTrackers() {
        return impTrackers;
    }

    public final String[] getClickTrackers() {
        return clickTrackers;
    }

    public final String[] getError() {
        return error;
    }

    public final Map<VideoEvent, String[]> getTrackEvent() {
        return trackEvent;
    }

    public final Icon[] getIcon() {
        return icon;
    }

    public final Companion getCompanion() {
        return companion;
    }

    public final Companion[] getCompanions() {
        return companions;
    }

    public final String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public final String getClickInlineInstallUrl() {
        return clickInlineInstallUrl;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
