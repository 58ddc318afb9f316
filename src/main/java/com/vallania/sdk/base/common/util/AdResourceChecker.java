/*
 * Decides whether an ad's downloadable assets are ready on the device, and resolves the
 * placeholder paths its configs use. checkAssetsReady reads the asset list from the global flow
 * config through getAssetTypeConfig. It looks first in the loadAd scene's asset_download
 * sub-scene, then in a standalone asset_download scene. AssetConfig.parseList turns that list into
 * entries, and each entry is checked against its unzip directory or FileCache; with no config,
 * only the ad's media file is checked. resolveTemplateValue walks a ${...} path from an AdResponse
 * and resolveContextPath walks one from a ComponentContext, both stepping through maps, JSON
 * objects and reflected fields. All methods are static and share no state.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.UnzipManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.VideoUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridAdPolicy;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.config.AssetConfig;
import com.vallania.sdk.flow.context.ComponentContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("java:S3776")
public abstract class AdResourceChecker {

    /**
     * Only a string wrapped in ${ and } is resolved; any other string comes back unchanged. The
     * first path segment is skipped because the walk starts at the ad itself, so
     * ${adResponse.mEcTemplates} reads the mEcTemplates field of ad. Each later segment steps into
     * a Map key, a JSONObject key, a List index or a declared field. A null along the way or any
     * failed step yields null, and ${} yields the ad itself.
     */
    public static Object resolveTemplateValue(AdResponse ad, String template) {
        if (template.startsWith("${") && template.endsWith("}")) {
            String path = template.substring(2, template.length() - 1);
            String[] parts = path.split("\\.");
            Object value = ad;
            for (int i = 1; i < parts.length; i++) {
                if (value == null) {
                    return null;
                }
                String part = parts[i];
                if (value instanceof Map) {
                    value = ((Map<?, ?>) value).get(part);
                } else if (value instanceof JSONObject) {
                    try {
                        value = ((JSONObject) value).opt(part);
                    } catch (Exception e) {
                        return null;
                    }
                } else if (value instanceof List) {
                    // a list's item by its index, e.g. ${adResponse.mEcTemplates.0.zipUrl}
                    try {
                        value = ((List<?>) value).get(Integer.parseInt(part));
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    try {
                        // getDeclaredField only sees fields declared on the value's runtime class,
                        // not inherited ones, so a path through a superclass field ends in null
                        // here.
                        Field field = value.getClass().getDeclaredField(part);
                        field.setAccessible(true);
                        value = field.get(value);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return value;
        }
        return template;
    }


    /**
     * Unlike resolveTemplateValue, the path has no ${ } wrapper and its first segment is a key
     * looked up in the context. Later segments step through Map keys, JSONObject keys or declared
     * fields, with no list-index step. A null at any step or any failed lookup gives null.
     */
    public static Object resolveContextPath(ComponentContext context, String path) {
        String[] parts = path.split("\\.");
        Object value = context.get(parts[0]);

        for (int i = 1; i < parts.length; i++) {
            if (value == null) {
                return null;
            }

            String part = parts[i];

            if (value instanceof Map) {
                value = ((Map<?, ?>) value).get(part);
            } else if (value instanceof JSONObject) {
                try {
                    value = ((JSONObject) value).opt(part);
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    Field field = value.getClass().getDeclaredField(part);
                    field.setAccessible(true);
                    value = field.get(value);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return value;
    }

    /**
     * Numbers pass through unchanged, "${a.b}" resolves path a.b against the context, an integer
     * string such as "30" becomes Integer 30, and a JSONObject {"ref":"a.b"} resolves a.b.
     * Anything else gives null, including a non-integer string like "3.5" or "abc" and a
     * JSONObject without ref.
     */
    public static Object resolveValue(Object configValue, ComponentContext context) {
        if (configValue instanceof Number) {
            return configValue;
        }

        if (configValue instanceof String) {
            String str = (String) configValue;
            if (str.startsWith("${") && str.endsWith("}")) {
                String path = str.substring(2, str.length() - 1);
                return resolveContextPath(context, path);
            }

            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) { // NOSONAR
                // 不是数字，继续处理
            }
        }

        if (configValue instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) configValue;
            if (jsonObj.has("ref")) {
                String path = jsonObj.optString("ref");
                return resolveContextPath(context, path);
            }
        }

        return null;
    }

    /**
     * When config.assetTypes is an object, the entry keyed by adType wins over the "default"
     * entry; when it is an array, that one array serves every ad type. It never returns null. A
     * null config, a missing or unmatched key, or an entry that is not an array (getJSONArray
     * throws, caught below) all give an empty array.
     */
    public static JSONArray getAssetTypeConfig(String adType, JSONObject config) {
        if (config == null) {
            return new JSONArray();
        }

        try {
            if (config.has("assetTypes")) {
                Object assetTypes = config.get("assetTypes");

                if (assetTypes instanceof JSONObject) {
                    JSONObject assetTypesObj = (JSONObject) assetTypes;

                    if (assetTypesObj.has(adType)) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [AssetDownloadComponent] 找到广告类型特定资源配置: " + adType);
                        return assetTypesObj.getJSONArray(adType);
                    } else if (assetTypesObj.has("default")) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [AssetDownloadComponent] 使用默认资源配置");
                        return assetTypesObj.getJSONArray("default");
                    }
                }

                if (assetTypes instanceof JSONArray) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [AssetDownloadComponent] 使用默认数组格式资源配置");
                    return (JSONArray) assetTypes;
                }
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [AssetDownloadComponent] 未找到资源配置，返回空数组");
            return new JSONArray();

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "    >> [AssetDownloadComponent] 获取资源配置异常", e);
            return new JSONArray();
        }
    }

    /**
     * Returns true only when every entry flagged completeOnProgress passes its check. verifyUrl
     * chooses FileCache.isCachedVerified over plain isCached for each cache lookup. A null
     * response, a failed required check or any exception gives false.
     */
    public static boolean checkAssetsReady(AdResponse response, boolean verifyUrl) {
        if (response == null) {
            return false;
        }

        String adType = response.getAdType();

        JSONArray assetTypes = null;
        try {
            AdFlowConfig config = AdFlowConfig.getInstance();
            JSONObject loadAdConfig = config.getSceneConfig("loadAd");
            if (loadAdConfig != null) {
                JSONArray subScenes = loadAdConfig.optJSONArray("subScenes");
                if (subScenes != null) {
                    for (int i = 0; i < subScenes.length(); i++) {
                        JSONObject subScene = subScenes.getJSONObject(i);
                        if ("asset_download".equals(subScene.optString("sceneId"))) {
                            assetTypes = getAssetTypeConfig(adType, subScene);
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " >>  " +
                                    "Found assetTypes from loadAd subScene: " +
                                            (assetTypes != null ? assetTypes.length() : 0) + " types");
                            break;
                        }
                    }
                }
            }
            // Reached only when loadAd has no asset_download sub-scene. getAssetTypeConfig never
            // returns null, so a found sub-scene skips this fallback even when its list is empty,
            // and an empty list then passes with nothing checked. Here assetTypes must be a plain
            // array; optJSONArray gives null for any other type, which leads to the media-file
            // fallback.
            if (assetTypes == null) {
                JSONObject sceneConfig = config.getSceneConfig("asset_download");
                if (sceneConfig != null) {
                    assetTypes = sceneConfig.optJSONArray("assetTypes");
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " >> " +
                            "Found assetTypes from asset_download scene: " +
                                    (assetTypes != null ? assetTypes.length() : 0) + " types");
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " >> " +
                            "[IsReadyApiProvider] No asset_download scene found in config");
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to read asset_download config", e);
            // A config read failure drops to the media-file fallback instead of failing the check
            // outright.
            assetTypes = null;
        }

        // Without an asset list, only the ad's media file is checked, under cache type 100; an ad
        // with no media file counts as ready.
        if (assetTypes == null) {
            try {
                String mediaFile = response.getMediaFile();
                if (!TextUtils.isEmpty(mediaFile)) {
                    boolean isMediaFileOk = verifyUrl
                            ? FileCache.isCachedVerified(100, mediaFile)
                            : FileCache.isCached(100, mediaFile);
                    return isMediaFileOk;

                }
                return true;
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkDefaultResources failed", e);
                return false;
            }
        }

        try {
            ArrayList<AssetConfig> assetConfigs = AssetConfig.parseList(response, assetTypes);

            for (int j = 0; j < assetConfigs.size(); j++) {
                AssetConfig assetConfig = assetConfigs.get(j);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "  >>> start check assetConfig =" + assetConfig.config);

                String assetType = assetConfig.type;
                // Entries without completeOnProgress are skipped with no check at all, so they
                // never block readiness.
                if (!assetConfig.completeOnProgress) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "assetConfig is not completeOnProgress, continue");
                    continue;
                }
                String resourceUrl = null;
                int cacheType = assetConfig.cacheType;
                // Empty means null or a string that is blank after trimming. The hybrid-template
                // cases are tested before nullable, so an empty video field on a hybrid template
                // passes even when nullable is false.
                if (assetConfig.value == null || (assetConfig.value instanceof String && TextUtils.isEmpty(((String) assetConfig.value).trim()))) {
                            // field is empty
                    if (TextUtils.equals(assetType, "video") && HybridAdPolicy.isHybridTemplate(response)) {
                        // hybrid template: an empty video field is allowed
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "field is empty video but webOnly, continue");
                    } else if (TextUtils.equals(assetType, "zip") && HybridAdPolicy.isHybridTemplate(response) && isHtmlZipConfig(assetConfig.config)) {
                                    // hybrid template: a missing htmlZipUrl means the assets are not ready
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "webOnly requires hybrid html zip, return false");
                        return false;
                    } else if (!assetConfig.nullable) {
                        // field is empty and not nullable
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "field is empty and nullable=false, return false");
                        return false;
                    } else {
                        // field is empty but nullable=true, continue
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "field is empty but nullable=true, continue");
                    }
                } else {
                    // A non-empty value must be a string to serve as the URL; any other type, such
                    // as a number or JSON object, fails the whole check.
                    if (!(assetConfig.value instanceof String) || TextUtils.isEmpty(((String) assetConfig.value).trim())) {
                        // field is not a usable string
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "field is not valid, return false");
                        return false;
                    }
                    resourceUrl = (String) assetConfig.value;

                        boolean checkSuccess;
                        // A zip asset is judged only by whether the unzip directory derived from
                        // its URL has content; FileCache is not consulted for it.
                        if (TextUtils.equals(assetType, "zip")) {
                            boolean unzipSuccess = UnzipManager.hasContent(UnzipManager.getUnzipDir(resourceUrl));
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "verifyAdResponseWithAssetType, unzipValid = " + unzipSuccess + "   resourceUrl = " + resourceUrl);
                            if (!unzipSuccess) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Required zip resource verify failed, url = " + resourceUrl);
                                return false;
                            }
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Required zip resource verify success, url = " + resourceUrl);
                        } else {
                            // A playable video keeps the entry's own cacheType. A video that
                            // VideoUtils.canPlayVideo rejects, and every asset that is neither
                            // video nor zip, is looked up under cache type 100.
                            if (TextUtils.equals(assetType, "video")) {
                                boolean canPlay = VideoUtils.canPlayVideo(resourceUrl);
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                        "verifyAdResponseWithAssetType, canPlayVideo = " + canPlay + "   resourceUrl = " + resourceUrl);
                                if (!canPlay) {
                                    cacheType = 100;
                                }
                            } else {
                                cacheType = 100;
                            }

                            checkSuccess = verifyUrl
                                    ? FileCache.isCachedVerified(cacheType, resourceUrl)
                                    : FileCache.isCached(cacheType, resourceUrl);
                            if (!checkSuccess) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Required resource verify failed, url = " + resourceUrl);
                                return false;
                            }
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Required resource verify success, url = " + resourceUrl);
                        }
                }
            }

            // Reached only when no checked entry failed, which includes an empty entry list.
            return true;

        } catch (Exception e) {
            // Failures anywhere in parsing or checking, including a throwing
            // AssetConfig.parseList, count as not ready.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("check resource exception = ", e));
            return false;
        }
    }

    /**
     * Matches a config whose field is exactly htmlZipUrl or a dotted path ending in .htmlZipUrl,
     * so adResponse.htmlZipUrl matches but myhtmlZipUrl does not; a null config gives false.
     */
    private static boolean isHtmlZipConfig(JSONObject assetConfig) {
        if (assetConfig == null) {
            return false;
        }
        try {
            String field = assetConfig.optString("field", "");
            return "htmlZipUrl".equals(field) || field.endsWith(".htmlZipUrl");
        } catch (Exception ignored) {
            return false;
        }
    }
}
