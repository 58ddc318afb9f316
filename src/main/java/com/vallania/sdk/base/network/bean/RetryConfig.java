/*
 * Parses retry settings; a null object or missing keys leave retrying disabled with a maximum of
 * zero retries.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

public final class RetryConfig {
    public boolean enabled;
    public int maxRetries;

    public static RetryConfig parse(JSONObject json) {
        RetryConfig config = new RetryConfig();
        if (json != null) {
            config.enabled = json.optBoolean("enabled", false);
            config.maxRetries = json.optInt("max_retries", 0);
        }
        return config;
    }
}
