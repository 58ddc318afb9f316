/*
 * Holds one VAST companion end card read from JSON. fromJson returns null for a null object and
 * otherwise copies each key into a public field, which the final getters return unchanged.
 * org.json's opt getters turn a missing string into "" and a missing int into 0, so an absent key
 * never leaves a string field null.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

import java.util.Map;

/**
 * VAST companion (end card) of a video ad.
 */
public class Companion {
    public String staticResource;
    public String clickThroughUrl;
    public String[] clickTrackers;
    public Map<VideoEvent, String[]> trackEvent;
    public int endCardType;
    // 1 = MRAID end card, otherwise plain HTML
    public int endCardMraid;
    public String endCardTemplateUrl;

    /**
     * VideoResponse.fromJson calls this for "companion" and for each element of "companions"; a
     * null result there marks a missing or non-object entry.
     */
    public static Companion fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Companion companion = new Companion();
        companion.staticResource = json.optString("static_resource");
        companion.clickThroughUrl = json.optString("click_through_url");
        companion.clickTrackers = BeanJson.strings(json.optJSONArray("click_trackers"));
        companion.trackEvent = BeanJson.events(json.optJSONObject("track_event"));
        companion.endCardType = json.optInt("end_card_type");
        companion.endCardMraid = json.optInt("end_card_mraid");
        companion.endCardTemplateUrl = json.optString("end_card_template_url");
        return companion;
    }

    public final String getStaticResource() {
        return staticResource;
    }

    public final String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public final String[] getClickTrackers() {
        return clickTrackers;
    }

    public final Map<VideoEvent, String[]> getTrackEvent() {
        return trackEvent;
    }

    public final int getEndCardType() {
        return endCardType;
    }

    public final int getEndCardMraid() {
        return endCardMraid;
    }

    public final String getEndCardTemplateUrl() {
        return endCardTemplateUrl;
    }
}
