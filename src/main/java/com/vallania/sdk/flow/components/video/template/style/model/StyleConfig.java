package com.vallania.sdk.flow.components.video.template.style.model;

import org.json.JSONObject;

/**
 * The template style of an ad (its "template_style_url"), as the show scenes read it.
 */
public class StyleConfig {
    public final JSONObject json;

    public StyleConfig(JSONObject json) {
        this.json = json;
    }
}
