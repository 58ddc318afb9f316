/*
 * Holds the native part of an ad as three url arrays (images, impression trackers and click
 * trackers), each read from a JSON array by BeanJson.strings.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * Native part of an ad ("native_response").
 */
public class NativeResponse {
    public String[] imageUrls;
    public String[] impTrackers;
    public String[] clickTrackers;

    /**
     * A null object gives null, so callers test the response itself before reading its arrays.
     */
    public static NativeResponse fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        NativeResponse response = new NativeResponse();
        response.imageUrls = BeanJson.strings(json.optJSONArray("image_urls"));
        response.impTrackers = BeanJson.strings(json.optJSONArray("imp_trackers"));
        response.clickTrackers = BeanJson.strings(json.optJSONArray("click_trackers"));
        return response;
    }

    public final String[] getImageUrls() {
        return imageUrls;
    }

    public final String[] getImpTrackers() {
        return impTrackers;
    }

    public final String[] getClickTrackers() {
        return clickTrackers;
    }
}
