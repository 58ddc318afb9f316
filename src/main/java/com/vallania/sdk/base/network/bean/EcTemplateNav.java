package com.vallania.sdk.base.network.bean;

import com.vallania.sdk.flow.components.video.template.style.model.WidgetStyleNav;

import org.json.JSONObject;

/**
 * The "config" object of an end-card template (see {@link EcTemplate}): how long its page may take
 * to load, its heartbeat, its nav button, and where its native widgets go in portrait
 * ("widget_style") and in landscape ("widget_style_landscape").
 */
public class EcTemplateNav {
    public int loadTimeoutSec;
    public int heartbeatIntervalSec = 1;
    public int retryCount = 3;
    public int navEnable;
    public int navDelay;
    public String navText = "";
    public WidgetStyleNav widgetStyle;
    public WidgetStyleNav variantWidgetStyle;

    public static EcTemplateNav fromJson(JSONObject json) {
        EcTemplateNav config = new EcTemplateNav();
        if (json != null) {
            config.loadTimeoutSec = json.optInt("webview_load_timeout");
            config.heartbeatIntervalSec = json.optInt("heartbeat_interval", config.heartbeatIntervalSec);
            config.retryCount = json.optInt("heartbeat_miss_threshold", config.retryCount);
            config.navEnable = json.optInt("nav_btn_enable");
            config.navDelay = json.optInt("nav_btn_delay");
            config.navText = json.optString("nav_btn_txt");
            JSONObject portrait = json.optJSONObject("widget_style");
            config.widgetStyle = portrait == null ? null : WidgetStyleNav.parse(portrait);
            JSONObject landscape = json.optJSONObject("widget_style_landscape");
            config.variantWidgetStyle = landscape == null ? null : WidgetStyleNav.parse(landscape);
        }
        return config;
    }
}
