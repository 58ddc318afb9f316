package com.vallania.sdk.flow.config;

import android.content.Context;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The ad-flow config in force: the one the app settings delivered ({@link FlowConfigHolder}), or
 * else the default that ships with the SDK as the asset ad_flow_config.json. Its "scenes" object
 * holds each scene's config by name.
 */
public final class AdFlowConfig {

    public static final String DEFAULT_ASSET = "ad_flow_config.json";

    private static volatile JSONObject defaultConfig;

    public final JSONObject config;

    public AdFlowConfig(JSONObject config) {
        this.config = config;
    }

    public static AdFlowConfig getInstance() {
        JSONObject delivered = FlowConfigHolder.instance.config;
        return new AdFlowConfig(delivered != null && delivered.has("scenes") ? delivered : getDefault());
    }

    public JSONObject getSceneConfig(String name) {
        JSONObject scenes = config.optJSONObject("scenes");
        return scenes == null ? null : scenes.optJSONObject(name);
    }

    static JSONObject getDefault() {
        if (defaultConfig == null) {
            Context context = SdkContextHolder.getInstance().getContext();
            try (InputStream in = context.getAssets().open(DEFAULT_ASSET)) {
                defaultConfig = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        LogMessages.concat("    >> [AdFlowConfig] default config unreadable: ", e), e);
                return new JSONObject();
            }
        }
        return defaultConfig;
    }
}
