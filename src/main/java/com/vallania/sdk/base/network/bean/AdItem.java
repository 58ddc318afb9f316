package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * One end card of an ad's end-card chain ("ec_list"): its type, the scene that shows it and its
 * template id.
 */
public class AdItem {
    public String type;
    public String scene;
    public int templateId;
    /** The scene a VAST companion falls back to when it can't show. */
    public String fallbackScene;

    public static AdItem fromJson(JSONObject json) {
        AdItem item = new AdItem();
        item.type = json.optString("type");
        item.scene = json.optString("scene");
        item.templateId = json.optInt("template_id");
        item.fallbackScene = json.optString("fallback_scene", null);
        return item;
    }
}
