/*
 * Answers whether an ad campaign is ready to show. execute sends a named check to one of six
 * handlers, each reporting to an ApiResultCallback with a Boolean or an exception. Handlers get an
 * AdResponse from the merged parameter map or the component context, or look one up by placement
 * id through the campaign DAO. They then run either quickCheck, which tests expiry only, or
 * performFullCheck, which runs config-enabled expiry, asset, render and custom field checks.
 * Custom conditions read AdResponse values by name in getFieldValue and compare them in
 * evaluateCondition, while getIsReadyConfig caches the scene config per instance for an hour.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdDataProviders;
import com.vallania.sdk.base.common.campaign.db.CampaignCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.AdResourceChecker;
import com.vallania.sdk.base.common.util.CacheUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state; only the config cache fields below persist between calls, so one
 * instance can serve many checks while sharing that cache.
 */
public class IsReadyApiProvider implements ApiProvider {
    /**
     * Config last returned by getIsReadyConfig, either the scene's isReadyConfig object or the
     * default fallback; null until the first call.
     */
    public JSONObject cachedConfig = null;
    /**
     * Wall-clock millis when cachedConfig was stored; together with cachedConfig it decides
     * whether getIsReadyConfig may skip reloading.
     */
    public long cacheTimestamp = 0;
    
    /**
     * Builds one parameter map by copying the source map first and params.params second, so a key
     * present in both takes the params value. A null className makes the switch throw, which the
     * outer catch only logs, so the callback is never called in that case.
     */
    @Override
    public final void execute(String className, Object source, ApiParams params,
                         ComponentContext componentStash, boolean skipFilter, ApiResultCallback callback) {
        try {
            // A fresh map keeps the handlers from writing into the caller's source map.
            HashMap<String, Object> p = new HashMap<>();
            if (source instanceof Map) {
                p.putAll((Map<String, Object>) source);
            }
            if (params != null && params.params != null) {
                p.putAll(params.params);
            }
            
            // Each case name selects a handler; the handlers catch their own exceptions and report
            // through the callback.
            switch (className) {
                case "check":
                    handleCheckAdReady(p, componentStash, callback);
                    break;
                    
                case "checkFromMemory":
                    handleCheckAdReadyFromMemory(p, componentStash, callback);
                    break;
                    
                case "checkFromDatabase":
                    handleCheckAdReadyFromDatabase(p, componentStash, callback);
                    break;
                    
                case "checkWithConfig":
                    handleCheckAdReadyWithConfig(p, componentStash, skipFilter, callback);
                    break;
                case "checkForDeveloper":
                    handleCheckForDeveloper(p, componentStash, callback);
                    break;
                case "checkForShow":
                    handleCheckForShow(p, componentStash, callback);
                    break;
                // Unknown names are reported as an IllegalArgumentException rather than false, so
                // callers can tell a bad method name from a not-ready ad.
                default:
                    String msg = "not support method:" + className;
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, msg);
                    if (callback != null) {
                        callback.onResult(new IllegalArgumentException(msg));
                    }
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [IsReadyApiProvider] execute failed: ", e));
        }
    }
    
    /**
     * Full check with the built-in default config instead of the cached scene config, so the
     * result does not depend on getIsReadyConfig or on skipFilter, which is always passed as false
     * here.
     */
    private void handleCheckAdReady(HashMap<String, Object> params, ComponentContext componentStash, 
                                   ApiResultCallback callback) {
        try {
            // Returns null when neither the map nor the stash holds an AdResponse, and also when
            // the stash is null or holds another type, since extractAdResponse swallows those
            // exceptions.
            AdResponse adResponse = extractAdResponse(params, componentStash);
            
            if (adResponse == null) {
                if (callback != null) {
                    callback.onResult(new IllegalArgumentException("AdResponse is null"));
                }
                return;
            }
            
            // 使用默认配置
            JSONObject config = createDefaultIsReadyConfig();
            
            // The stash is passed through so a failed check records its reason under fail_stash
            // for later readers.
            boolean isReady = performFullCheck(adResponse, config, componentStash, false);
            
            if (callback != null) {
                callback.onResult(isReady);
            }
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReady failed", e);
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }
    
    /**
     * Memory-only variant: a missing AdResponse or any exception yields false instead of an
     * exception, and only expiry is tested.
     */
    private void handleCheckAdReadyFromMemory(HashMap<String, Object> params, ComponentContext componentStash, 
                                             ApiResultCallback callback) {
        try {
            AdResponse adResponse = extractAdResponse(params, componentStash);
            if (adResponse == null) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            
            boolean isReady = quickCheck(adResponse);
            
            if (callback != null) {
                callback.onResult(isReady);
            }
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReadyFromMemory failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Looks up the placement id, then defers to checkFromDatabaseSync, which runs on the calling
     * thread.
     */
    private void handleCheckAdReadyFromDatabase(HashMap<String, Object> params, ComponentContext componentStash, 
                                               ApiResultCallback callback) {
        try {
            String placementId = extractUnitId(params, componentStash);
            
            if (TextUtils.isEmpty(placementId)) {
                if (callback != null) {
                    callback.onResult(new IllegalArgumentException("PlacementId is empty"));
                }
                return;
            }
            
            // checkFromDatabaseSync reports its own errors as false, so this handler's catch only
            // sees failures from extracting the id.
            checkFromDatabaseSync(placementId, callback);
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReadyFromDatabase failed", e);
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }
    
    /**
     * Same as handleCheckAdReady but uses the cached scene config and honours the caller's
     * skipFilter flag for the asset check.
     */
    private void handleCheckAdReadyWithConfig(HashMap<String, Object> params, ComponentContext componentStash, 
                                             boolean skipFilter, ApiResultCallback callback) {
        try {
            AdResponse adResponse = extractAdResponse(params, componentStash);
            
            if (adResponse == null) {
                if (callback != null) {
                    callback.onResult(new IllegalArgumentException("AdResponse is null"));
                }
                return;
            }
            
            JSONObject config = getIsReadyConfig();
            boolean isReady = performFullCheck(adResponse, config, componentStash, skipFilter);
            
            if (callback != null) {
                callback.onResult(isReady);
            }
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReadyWithConfig failed", e);
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }
    
    /**
     * Uses only the first campaign the DAO returns and runs a full check with the default config.
     * An empty list or any exception reports false.
     */
    public static void checkFromDatabaseSync(final String placementId, final ApiResultCallback callback) {
        try {
            ArrayList<AdResponse> responses = AdDataProviders.INSTANCE.getCampaignDao().queryValidCampaigns(10, placementId);
            
            if (!responses.isEmpty()) {
                AdResponse adResponse = responses.get(0);

                JSONObject defaultConfig = createDefaultIsReadyConfig();
                // A null stash means a failure here writes no fail_stash entries, and the tracking
                // event is built without a context.
                boolean isReady = performFullCheck(adResponse, defaultConfig, null, false);
                
                if (callback != null) {
                    callback.onResult(isReady);
                }
            } else {

                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReadyFromDatabaseSync failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
    
    /**
     * Expiry is the only criterion, so an unexpired campaign with missing assets still reports
     * ready. adResponse must be non-null, because the first log line dereferences it.
     */
    public static boolean quickCheck(AdResponse adResponse) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Quick check for adResponse = " + adResponse.getId());
        
        if (adResponse.isExpire()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Campaign is expired");
            return false;
        }
        
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Quick check passed, isReady = true");
        return true;
    }
    
    /**
     * Returns the cached config while it is at most 3600000 ms (one hour) old. For example, if it
     * was cached at t=1000, a call at t=3601000 reuses it and a call at t=3601001 reloads it. A
     * reload prefers the isReady scene's isReadyConfig object; if that is absent or reading
     * throws, the default config is cached instead, so failures are not retried until the hour
     * passes.
     */
    public final JSONObject getIsReadyConfig() {
        long currentTime = System.currentTimeMillis();
        // The check uses <=, so a config exactly one hour old still counts as fresh.
        if (cachedConfig != null && currentTime - cacheTimestamp <= 3600000) { // 1小时缓存
            return cachedConfig;
        }
        
        JSONObject baseConfig = null;
        try {
            baseConfig = AdFlowConfig.getInstance().getSceneConfig("isReady");
            if (baseConfig != null) {
                JSONObject isReadyConfig = baseConfig.optJSONObject("isReadyConfig");
                if (isReadyConfig != null) {
                    cachedConfig = isReadyConfig;
                    cacheTimestamp = currentTime;
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Refreshed isReady config cache");
                    return cachedConfig;
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to read isReady config", e);
        }
        
        // The fallback also resets the timestamp, so a missing scene config is not re-read on
        // every call.
        cachedConfig = createDefaultIsReadyConfig();
        cacheTimestamp = currentTime;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Refreshed isReady config cache");
        return cachedConfig;
    }
    
    /**
     * Parses the embedded JSON text on every call. If parsing throws, an empty JSONObject is
     * returned, and performFullCheck then falls back to its own optBoolean defaults: expiry and
     * download checked, render and custom skipped.
     */
    private static JSONObject createDefaultIsReadyConfig() {
        String defaultConfigJson = "\"isReady\": {\n" +
            "        \"sceneId\": \"is_ready_scene\",\n" +
            "        \"sceneName\": \"广告就绪检查\",\n" +
            "        \"priority\": 1,\n" +
            "        \"isReadyConfig\": {\n" +
            "          \"checkExpire\": true,\n" +
            "          \"checkDownload\": true,\n" +
            "          \"checkRender\": false,\n" +
            "          \"checkInstall\": true,\n" +
            "          \"checkCustom\": true,\n" +
            "          \"customConditions\": [\n" +
            "            {\n" +
            "              \"type\": \"field_check\",\n" +
            "              \"field\": \"mAdType\",\n" +
            "              \"operator\": \"equals\",\n" +
            "              \"expectedValue\": \"rewarded_video\"\n" +
            "            }\n" +
            "          ]\n" +
            "        }\n" +
            "      },\n";
        // The catch guarantees callers never receive null, so performFullCheck can call optBoolean
        // without a null check.
        try {
            return new JSONObject(defaultConfigJson);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
    
    /**
     * Runs the enabled checks in a fixed order (expiry, assets, render, custom) and returns false
     * at the first failure, so later checks never run after an earlier one fails. The first three
     * failures write the reason and the campaign's expiry into the stash when one is given, then
     * post a tracking event. A custom failure only logs. Any exception inside the checks yields
     * false. A null adResponse throws from the log line before the try, so the caller's catch
     * handles it.
     */
    public static boolean performFullCheck(AdResponse adResponse, JSONObject isReadyConfig, 
                                          ComponentContext componentStash, boolean skipFilter) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Full check for adResponse = " + adResponse.getId());
        try {
            // Each flag has its own default when missing: checkExpire and checkDownload default to
            // true, checkRender and checkCustom to false.
            if (isReadyConfig.optBoolean("checkExpire", true)) {
                if (adResponse.isExpire()) {
                    if (componentStash != null) {
                        componentStash.put("fail_stash", "expire");
                        componentStash.put("fail_stash_cache_time", adResponse.getExpire());
                    }
                    TrackManager.getInstance().postEvent(new TrackEventData(adResponse, componentStash, "ad_expire"));
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Campaign is expired");
                    return false;
                }
            }
            
            // skipFilter is passed straight to the asset checker and affects only this step.
            if (isReadyConfig.optBoolean("checkDownload", true)) {
                if (!AdResourceChecker.checkAssetsReady(adResponse, skipFilter)) {
                    if (componentStash != null) {
                        componentStash.put("fail_stash", "download");
                        componentStash.put("fail_stash_cache_time", adResponse.getExpire());
                    }
                    TrackManager.getInstance().postEvent(new TrackEventData(adResponse, componentStash, "ad_download_fail"));
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Download not ready");
                    return false;
                }
            }
            
            // checkRenderReady fails only when reading the template URL throws, so enabling this
            // flag rarely changes the result.
            if (isReadyConfig.optBoolean("checkRender", false)) {
                if (!checkRenderReady(adResponse)) {
                    if (componentStash != null) {
                        componentStash.put("fail_stash", "render");
                        componentStash.put("fail_stash_cache_time", adResponse.getExpire());
                    }
                    TrackManager.getInstance().postEvent(new TrackEventData(adResponse, componentStash, "ad_render_fail"));
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Render not ready");
                    return false;
                }
            }
            
            // The install flag is read but not enforced
            isReadyConfig.optBoolean("checkInstall", false);
            ConcurrentHashMap installCache = CacheUtils.cacheMap;
            
            // Custom conditions read the same isReadyConfig object, so the customConditions array
            // must sit next to the flags.
            if (isReadyConfig.optBoolean("checkCustom", false)) {
                if (!checkCustomConditions(adResponse, isReadyConfig)) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Custom check failed");
                    return false;
                }
            }
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [IsReadyApiProvider] performIsReadyCheck failed: ", e));
            return false;
        }
        
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] All checks passed, isReady = true");
        return true;
    }
    
    /**
     * Treats conditions as a logical AND: the first failing entry returns false. A missing array
     * means no conditions and returns true. An entry without a field is skipped, so an array of
     * only field-less entries also passes. A non-object array element throws from getJSONObject
     * and yields false.
     */
    public static boolean checkCustomConditions(AdResponse adResponse, JSONObject isReadyConfig) {
        try {
            JSONArray conditions = isReadyConfig.optJSONArray("customConditions");
            // optJSONArray also returns null when the key holds a non-array value, which is
            // treated the same as having no conditions.
            if (conditions == null) {
                return true;
            }
            
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.getJSONObject(i);
                String type = condition.optString("type");
                String field = condition.optString("field");
                String operator = condition.optString("operator", "equals");
                Object expected = condition.opt("expectedValue");
                
                // The type value is read but not used in the decision; only field, operator and
                // expectedValue matter.
                if (!TextUtils.isEmpty(field)) {
                    Object actualValue = getFieldValue(adResponse, field);
                    boolean conditionMet = evaluateCondition(actualValue, operator, expected);
                    
                    if (!conditionMet) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Custom condition failed: " + field + " " + operator + " " + expected);
                        return false;
                    }
                }
            }
            
            return true;
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkCustomConditions failed", e);
            return false;
        }
    }
    
    /**
     * Known names map straight to AdResponse getters. Any other name is turned into a getter name
     * and invoked by reflection, and null is returned if no public no-argument method matches or
     * the call throws.
     */
    public static Object getFieldValue(AdResponse adResponse, String field) {
        if (adResponse == null) return null;
        
        switch (field) {
            case "mAdType": return adResponse.getAdType();
            case "mAdUnitId": return adResponse.getAdUnitId();
            case "mId": return adResponse.getId();
            case "mExpire": return adResponse.getExpire();
            case "mCreateTime": return adResponse.getCreateTime();
            case "mStatus": return adResponse.getStatus();
            case "mPrice": return adResponse.getPrice();
            case "mBundle": return adResponse.getBundle();
            case "mAdGroupId": return adResponse.getAdGroupId();
            case "mExtendType": return adResponse.getExtendType();
            case "mMediaFile": return adResponse.getMediaFile();
            case "mTemplateUrl": return adResponse.getTemplateUrl();
            case "mEndCardUrl": return adResponse.getTemplateUrl();
            case "mImpurl": return adResponse.getImpurls();
            case "mCountdown": return adResponse.getCountdown();
            case "mVideoDuration": return adResponse.getVideoDuration();
            default:
                try {
                    // 使用反射获取字段值
                    String getterName = "get" + field.substring(0, 1).toUpperCase() + field.substring(1);
                    // A leading m is dropped before capitalising, so mVideoUrl becomes
                    // getVideoUrl, while videoUrl becomes getVideoUrl through the line above. A
                    // bare m has length 1 and keeps getM.
                    if (field.startsWith("m") && field.length() > 1) {
                        getterName = "get" + field.substring(1, 2).toUpperCase() + field.substring(2);
                    }
                    // getMethod finds only public methods, including inherited ones, so a
                    // non-public getter ends in the catch and yields null.
                    return adResponse.getClass().getMethod(getterName).invoke(adResponse);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "IsReadyApiProvider >> [IsReadyApiProvider] Failed to get field value: " + field);
                    return null;
                }
        }
    }
    
    /**
     * A null actual value matches only when expectedValue is also Java null. A JSON null read
     * through opt is JSONObject.NULL, which is not Java null, so it does not match. Unknown
     * operators fall back to equals.
     */
    public static boolean evaluateCondition(Object actualValue, String operator, Object expectedValue) {
        if (actualValue == null) {
            return expectedValue == null;
        }
        
        try {
            switch (operator) {
                // equals is type-sensitive, so a Long 5 from a getter does not equal an Integer 5
                // parsed from JSON; use greater_than or less_than for numeric comparison.
                case "equals":
                    return actualValue.equals(expectedValue);
                case "not_equals":
                    return !actualValue.equals(expectedValue);
                case "contains":
                    // The string operators compare toString forms. A null expectedValue throws
                    // here and the catch returns false.
                    return actualValue.toString().contains(expectedValue.toString());
                case "not_contains":
                    return !actualValue.toString().contains(expectedValue.toString());
                case "starts_with":
                    return actualValue.toString().startsWith(expectedValue.toString());
                case "ends_with":
                    return actualValue.toString().endsWith(expectedValue.toString());
                // Both sides are compared as doubles, so Integer 3 and Long 5 compare correctly.
                // Any non-Number side, such as a numeric string, returns false rather than being
                // parsed.
                case "greater_than":
                    if (actualValue instanceof Number && expectedValue instanceof Number) {
                        return ((Number)actualValue).doubleValue() > ((Number)expectedValue).doubleValue();
                    }
                    return false;
                case "less_than":
                    if (actualValue instanceof Number && expectedValue instanceof Number) {
                        return ((Number)actualValue).doubleValue() < ((Number)expectedValue).doubleValue();
                    }
                    return false;
                // empty and not_empty ignore expectedValue. A null actual value never reaches
                // these cases, because the null check above answers first.
                case "empty":
                    return TextUtils.isEmpty(actualValue.toString());
                case "not_empty":
                    return !TextUtils.isEmpty(actualValue.toString());
                default:
                    return actualValue.equals(expectedValue);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [IsReadyApiProvider] evaluateCondition failed: ", e));
            return false;
        }
    }
    
    /**
     * The map entry wins when it really is an AdResponse. Otherwise the stash entry is cast, and a
     * null stash or a wrong type is logged and returns null.
     */
    public static AdResponse extractAdResponse(HashMap<String, Object> params, ComponentContext componentStash) {
        try {
            Object adResponse = params.get("adResponse");
            if (adResponse instanceof AdResponse) {
                return (AdResponse) adResponse;
            }
            
            // The stash lookup may itself return null, which callers treat the same as a missing
            // response.
            return (AdResponse) componentStash.get("adResponse");
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [IsReadyApiProvider] extractAdResponse failed: ", e));
        }
        
        return null;
    }
    
    /**
     * A String unitId in the map wins, and a non-String value there falls through to the stash.
     * The stash's default_ad_model must declare a unitId field on its own class, because
     * getDeclaredField does not search superclasses. A missing field or a non-String value is
     * logged and returns null.
     */
    public static String extractUnitId(HashMap<String, Object> params, ComponentContext componentStash) {
        try {
            Object unitId = params.get("unitId");
            if (unitId instanceof String) {
                return (String) unitId;
            }
            
            Object fromStash = componentStash.get("default_ad_model");
            if (fromStash != null) {
                // setAccessible allows reading a private field; without it, get would throw
                // IllegalAccessException for non-public fields.
                Field f_unitId = fromStash.getClass().getDeclaredField("unitId");
                f_unitId.setAccessible(true);
                return (String) f_unitId.get(fromStash);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [IsReadyApiProvider] extractUnitId failed: ", e));
        }
        
        return null;
    }
    
    // Fails only when reading the template URL throws
    private static boolean checkRenderReady(AdResponse adResponse) {
        try {
            TextUtils.isEmpty(adResponse.getTemplateUrl());
            return true;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkRenderReady failed", e);
            return false;
        }
    }
    
    /**
     * Checks the synchronous DAO lookup first and answers with quickCheck if it finds a campaign.
     * Otherwise it issues an asynchronous query and answers from its callback, so the result may
     * arrive after this method returns. Only expiry is tested on either path.
     */
    public final void handleCheckForDeveloper(HashMap<String, Object> params, ComponentContext componentStash,
                                        ApiResultCallback callback) {
        try {
            String placementId = extractUnitId(params, componentStash);
            if (TextUtils.isEmpty(placementId)) {
                if (callback != null) {
                    callback.onResult(new IllegalArgumentException("PlacementId is empty"));
                }
                return;
            }

            // findActiveResponse returns null both for no campaign and for a DAO error, so either
            // case leads to the asynchronous query.
            AdResponse existing = findActiveResponse(placementId);
            if (existing != null) {
                boolean isReady = quickCheck(existing);
                if (callback != null) {
                    callback.onResult(isReady);
                }
                return;
            }

            // The nested callback captures the final callback parameter. An exception inside
            // onSuccess is only logged, so the caller then gets no result at all.
            AdDataProviders.INSTANCE.getCampaignDao().queryValidCampaignsAsync(placementId, new CampaignCallback() {
                @Override
                public void onSuccess(Serializable result) {
                    // The unchecked cast assumes the DAO delivers a List of AdResponse. A null
                    // result makes isEmpty throw inside the try, which is logged without
                    // answering.
                    List<AdResponse> adResponses = (List<AdResponse>) result;
                    try {
                        if (!adResponses.isEmpty()) {
                            boolean isReady = quickCheck(adResponses.get(0));
                            if (callback != null) {
                                callback.onResult(isReady);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                LogMessages.concat("    >> [IsReadyApiProvider] getValidCampaignsByPositionAsync onComplete call back failed: ", e));
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReadyForDeveloper failed", e);
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }
    
    /**
     * 查找活跃的广告响应
     */
    public static AdResponse findActiveResponse(String placementId) {
        // Asks the DAO with a first argument of 1 and takes the first element. Errors are logged
        // and reported as null, like an empty result.
        try {
            ArrayList<AdResponse> responses = AdDataProviders.INSTANCE.getCampaignDao().queryValidCampaigns(1, placementId);
            if (!responses.isEmpty()) {
                return responses.get(0);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "findAdResponseFromActiveSessions failed", e);
        }
        return null;
    }
    
    /**
     * 处理 checkForShow API - 展示前就绪检查
     * 
     * @param params 参数映射
     * @param componentStash 组件上下文
     * @param callback 回调函数
     */
    public final void handleCheckForShow(HashMap<String, Object> params, ComponentContext componentStash,
                                   ApiResultCallback callback) {
        // Uses the cached scene config and the caller's stash when a campaign is found directly.
        // Otherwise it falls back to checkFromDatabaseSync, which applies the default config
        // without a stash, so fail_stash is not recorded on that path.
        try {
            String placementId = extractUnitId(params, componentStash);
            
            if (TextUtils.isEmpty(placementId)) {
                if (callback != null) {
                    callback.onResult(new IllegalArgumentException("PlacementId is empty"));
                }
                return;
            }
            
            AdResponse adResponse = findActiveResponse(placementId);
            
            if (adResponse == null) {
                // 如果缓存中没有，从数据库查询
                checkFromDatabaseSync(placementId, callback);
                return;
            }
            
            // 对于展示前检查，使用完整检查
            JSONObject config = getIsReadyConfig();
            // skipFilter is always false here, so the asset check is never relaxed before showing.
            boolean isReady = performFullCheck(adResponse, config, componentStash, false);
            
            if (callback != null) {
                callback.onResult(isReady);
            }
            
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "checkIsReadyForShow failed", e);
            if (callback != null) {
                callback.onResult(e);
            }
        }
    }

}
