package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * An end-card template of an ad ("ec_templates"): an HTML template packed as a zip, its config,
 * and its JSON object as handed to its page. Hybrid end-card template ids lie in 26990001..26999999.
 */
public class EcTemplate {
    public static final int RENDER_TYPE_HYBRID = 1;

    public int templateId;
    public String zipUrl;
    public int renderType;
    public EcTemplateNav config = new EcTemplateNav();
    public JSONObject templateJson;
    /** The key its unzipped page is registered under: its zip url. */
    public String templateKey;

    public static boolean isHybridTemplate(int templateId) {
        return templateId >= 26990001 && templateId <= 26999999;
    }

    public static boolean isHybridType(int renderType) {
        return renderType == RENDER_TYPE_HYBRID;
    }

    public static EcTemplate fromJson(JSONObject json) {
        EcTemplate template = new EcTemplate();
        if (json != null) {
            template.templateId = json.optInt("template_id");
            template.zipUrl = json.optString("zip_url");
            template.renderType = json.optInt("render_type");
            template.config = EcTemplateNav.fromJson(json.optJSONObject("config"));
            template.templateJson = json;
            template.templateKey = template.zipUrl;
        }
        return template;
    }
}
