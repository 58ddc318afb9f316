package com.vallania.sdk.flow.config;

import org.json.JSONObject;

/**
 * The ad-flow config delivered with the app settings, with its version.
 */
public final class FlowConfigHolder {
    public static final FlowConfigHolder instance = new FlowConfigHolder();

    public volatile String version = "";
    public volatile JSONObject config;

    public void update(String version, JSONObject config) {
        this.version = version;
        this.config = config;
    }
}
