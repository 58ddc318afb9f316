package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * An end-card template of an ad ("ec_templates"): an HTML template packed as a zip.
 */
public class EcTemplate {
    public int templateId;
    public String zipUrl;
    public int renderType;

    public static EcTemplate fromJson(JSONObject json) {
        EcTemplate template = new EcTemplate();
        if (json != null) {
            template.templateId = json.optInt("template_id");
            template.zipUrl = json.optString("zip_url");
            template.renderType = json.optInt("render_type");
        }
        return template;
    }
}
