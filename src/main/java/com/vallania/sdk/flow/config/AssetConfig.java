/*
 * Reads one asset entry of a scene config and resolves its field reference against the ad once, at
 * construction, so value stays fixed for the object's life. parseList builds one instance per
 * array element, skips elements that are not objects, and returns an empty list for a null array.
 */
package com.vallania.sdk.flow.config;

import com.vallania.sdk.base.common.util.AdResourceChecker;
import com.vallania.sdk.base.network.AdResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One asset of an ad that the asset_download scene fetches: {"field": "${adResponse.mMediaFile}",
 * "type": video|image|zip, "progress", "completeOnProgress", "nullable", "cacheType"}, with the
 * field's value read from the ad.
 */
public final class AssetConfig {
    /**
     * The raw entry is kept alongside the fields parsed from it.
     */
    public final JSONObject config;
    public final Object value;
    public final String type;
    public final int progress;
    public final boolean completeOnProgress;
    public final boolean nullable;
    public final int cacheType;

    public AssetConfig(AdResponse adResponse, JSONObject config) {
        this.config = config;
        this.value = AdResourceChecker.resolveTemplateValue(adResponse, config.optString("field"));
        this.type = config.optString("type");
        // Absent keys fall back to defaults: progress 100, completeOnProgress true, nullable false
        // and cacheType 100, while type becomes an empty string.
        this.progress = config.optInt("progress", 100);
        this.completeOnProgress = config.optBoolean("completeOnProgress", true);
        this.nullable = config.optBoolean("nullable", false);
        this.cacheType = config.optInt("cacheType", 100);
    }

    public static ArrayList<AssetConfig> parseList(AdResponse adResponse, JSONArray configs) {
        ArrayList<AssetConfig> list = new ArrayList<>();
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            if (config != null) {
                list.add(new AssetConfig(adResponse, config));
            }
        }
        return list;
    }
}
