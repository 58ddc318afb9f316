/*
 * Aggregates the SDK-wide settings: timeout, thread-pool, cache and click sub-configs, a host
 * list, a tracker expiry, anrTimeout, and the omJs script with its om_enabled switch. fromJson
 * parses the top level and hands each sub-config's text to that sub-config's own fromJson.
 * toJsonString writes the sub-configs back as nested JSON strings, so the two methods round-trip.
 * Every field starts from a default built in the constructor, and parse failures are logged, so
 * fromJson returns an object rather than throwing.
 */
package com.vallania.sdk.base.common.setting.model.config;

import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GlobalConfig {
    /**
     * This list is unmodifiable and shared. fromJson assigns it directly when the key is absent,
     * but copies it into a new ArrayList when a given array yields no usable host.
     */
    public static final List DEFAULT_NOT_REDIRECT_HOSTS = List.of("play.google.com", "market.android.com");
    public static final String DEFAULT_OM_JS = CommonConstants.DEFAULT_OM_JS;
    public ApiTimeoutConfig apiTimeouts;
    public ThreadPoolConfig threadPool;
    public CacheStrategyConfig cacheStrategy;
    public List notRedirectHosts;
    public ClickApiConfig clickApiConfig;
    public TrackerStrategyConfig trackerStrategy;
    public String omJs;
    public int anrTimeout = 5000;
    public boolean omEnabled = true;

    public GlobalConfig() {
        apiTimeouts = new ApiTimeoutConfig();
        threadPool = new ThreadPoolConfig();
        cacheStrategy = new CacheStrategyConfig();
        notRedirectHosts = DEFAULT_NOT_REDIRECT_HOSTS;
        clickApiConfig = new ClickApiConfig();
        trackerStrategy = new TrackerStrategyConfig();
        omJs = DEFAULT_OM_JS;
    }

    public static GlobalConfig fromJson(String json) {
        GlobalConfig globalConfig = new GlobalConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optString returns the JSON text of a nested object as well as a plain string
                // value. It returns an empty string when the key is missing, and the sub-config
                // parsers treat that as a request for their defaults.
                globalConfig.apiTimeouts = ApiTimeoutConfig.fromJson(jsonObject.optString("timeouts"));
                globalConfig.threadPool = ThreadPoolConfig.fromJson(jsonObject.optString("threadPool"));
                globalConfig.cacheStrategy = CacheStrategyConfig.fromJson(jsonObject.optString("cacheStrategy"));

                // The JSON key is notRedirectHost, singular, while the field is notRedirectHosts.
                // Both names must stay as they are for toJsonString output to parse back.
                JSONArray notRedirectHostJsonArray = jsonObject.optJSONArray("notRedirectHost");
                List notRedirectHosts = DEFAULT_NOT_REDIRECT_HOSTS;
                if (notRedirectHostJsonArray != null) {
                    List notRedirectHostList = new ArrayList();

                    try {
                        for (int i = 0; i < notRedirectHostJsonArray.length(); i++) {
                            // Each element has its own try, so an element that throws or unwraps
                            // to null is skipped without losing the rest. For example, if element
                            // 1 of three fails, elements 0 and 2 are kept.
                            try {
                                Object hostName = JsonUtils.unwrap(notRedirectHostJsonArray.get(i));
                                if (null != hostName) {
                                    notRedirectHostList.add(hostName);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Fall back to the defaults when no usable host was given
                    if (notRedirectHostList.isEmpty()) {
                        notRedirectHostList.addAll(notRedirectHosts);
                    }

                    notRedirectHosts = notRedirectHostList;
                }

                globalConfig.notRedirectHosts = notRedirectHosts;
                globalConfig.clickApiConfig = ClickApiConfig.fromJson(jsonObject.optString("clickApiConfig"));

                String trackerStrategyJson = jsonObject.optString("trackerStrategy");
                // Parsed inline: only expireTime is read, with a default of 60, and other fields
                // keep their constructor values. Missing or malformed text yields a fresh default
                // object.
                TrackerStrategyConfig trackerStrategy = new TrackerStrategyConfig();
                if (!TextUtils.isEmpty(trackerStrategyJson)) {
                    try {
                        trackerStrategy.expireTime = new JSONObject(trackerStrategyJson).optInt("expireTime", 60);
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "toModel, e = " + e);
                    }
                }
                globalConfig.trackerStrategy = trackerStrategy;

                globalConfig.anrTimeout = jsonObject.optInt("anrTimeout", 5000);
                globalConfig.omJs = jsonObject.optString("omJs", DEFAULT_OM_JS);
                // The key is om_enabled with an underscore, unlike the camel-case keys around it.
                globalConfig.omEnabled = jsonObject.optBoolean("om_enabled", true);
            } catch (Exception e) {
                // Fields assigned before an exception keep their parsed values, and later ones
                // stay at their constructor defaults. Malformed top-level text leaves every field
                // at its default.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "toModel, e = " + e);
            }
        }

        return globalConfig;
    }

    public static String toJsonString(GlobalConfig globalConfig) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null argument serializes a default config instead of failing.
            if (null == globalConfig) {
                globalConfig = new GlobalConfig();
            }

            String apiTimeouts = ApiTimeoutConfig.toJsonString(globalConfig.apiTimeouts);
            if (apiTimeouts != null) {
                jsonObject.put("timeouts", apiTimeouts);
            }

            String threadPool = ThreadPoolConfig.toJsonString(globalConfig.threadPool);
            if (threadPool != null) {
                jsonObject.put("threadPool", threadPool);
            }

            String cacheStrategy = CacheStrategyConfig.toJsonString(globalConfig.cacheStrategy);
            if (cacheStrategy != null) {
                jsonObject.put("cacheStrategy", cacheStrategy);
            }

            List notRedirectHostList = globalConfig.notRedirectHosts;
            JSONArray notRedirectHosts = null;
            // A null host list writes no notRedirectHost key, and fromJson then restores the
            // default hosts. An empty list writes [], which fromJson likewise turns back into the
            // defaults.
            if (notRedirectHostList != null) {
                notRedirectHosts = new JSONArray();

                try {
                    for (int i = 0; i < notRedirectHostList.size(); i++) {
                        notRedirectHosts.put(notRedirectHostList.get(i));
                    }
                } catch (Exception e) {
                }
            }

            if (notRedirectHosts != null) {
                jsonObject.put("notRedirectHost", notRedirectHosts);
            }

            String clickApiConfig = ClickApiConfig.toJsonString(globalConfig.clickApiConfig);
            if (clickApiConfig != null) {
                jsonObject.put("clickApiConfig", clickApiConfig);
            }

            TrackerStrategyConfig trackerStrategyConfig = globalConfig.trackerStrategy;
            JSONObject trackerStrategyJson = new JSONObject();
            // A failure here is caught locally, so the outer object still gets a trackerStrategy
            // entry. That entry may be the empty object {}, which fromJson reads as expireTime 60.
            try {
                trackerStrategyJson.put("expireTime", trackerStrategyConfig.expireTime);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackerStrategyConfig] toJsonString Failed: " + e);
            }
            String trackerStrategy = trackerStrategyJson.toString();
            if (trackerStrategy != null) {
                jsonObject.put("trackerStrategy", trackerStrategy);
            }

            jsonObject.put("anrTimeout", globalConfig.anrTimeout);
            String omJs = globalConfig.omJs;
            if (omJs != null) {
                jsonObject.put("omJs", omJs);
            }

            jsonObject.put("om_enabled", globalConfig.omEnabled);
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [TrackerStrategyConfig] toJsonString Failed: " + ex);
        }

        return jsonObject.toString();
    }

    /**
     * The field is public and may be set to null, so this getter replaces null with a new default
     * config. It stores that config in the field, so later direct field reads see it too.
     */
    public final ClickApiConfig getClickApiConfig() {
        if (clickApiConfig == null) {
            clickApiConfig = new ClickApiConfig();
        }
        return clickApiConfig;
    }

    public final ApiTimeoutConfig getApiTimeouts() {
        if (apiTimeouts == null) {
            apiTimeouts = new ApiTimeoutConfig();
        }
        return apiTimeouts;
    }
}
