/*
 * Holds one VAST icon parsed from JSON: its image, its view and click tracking, and its
 * click-through target, exposed as public fields and final getters.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * VAST icon (AdChoices) of a video ad.
 */
public class Icon {
    public String staticResource;
    public String viewTracking;
    public String[] clickTracking;
    public String clickThroughUrl;

    /**
     * Reads json without a null check, so it needs a non-null object; a missing string key comes
     * back as "" from optString.
     */
    public static Icon fromJson(JSONObject json) {
        Icon icon = new Icon();
        icon.staticResource = json.optString("static_resource");
        icon.viewTracking = json.optString("view_tracking");
        icon.clickTracking = BeanJson.strings(json.optJSONArray("click_tracking"));
        icon.clickThroughUrl = json.optString("click_through_url");
        return icon;
    }

    public final String getStaticResource() {
        return staticResource;
    }

    public final String getViewTracking() {
        return viewTracking;
    }

    public final String[] getClickTracking() {
        return clickTracking;
    }

    public final String getClickThroughUrl() {
        return clickThroughUrl;
    }
}
