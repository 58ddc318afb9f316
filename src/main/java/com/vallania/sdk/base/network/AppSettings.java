/*
 * Holds the app settings as plain public fields and fills them from one JSON object in parse. Each
 * field's initializer is its default: parse starts from a fresh instance and passes the current
 * field as the fallback of every optX call, so a key that is absent, or whose value can't be
 * coerced, leaves the default. Nested timeout, retry and sdk_config values are handed to their own
 * types' factories instead. A null or empty string yields an instance of pure defaults.
 */
package com.vallania.sdk.base.network;

import android.text.TextUtils;

import com.vallania.sdk.base.common.setting.model.config.GlobalConfig;
import com.vallania.sdk.base.network.bean.RetryConfig;
import com.vallania.sdk.base.network.volley.TimeoutPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app settings answered by POST /appsetting; {@link #json} is the text they were parsed from.
 */
public final class AppSettings {
    /**
     * Holds o.toString(), the object written back out, so key order and spacing can differ from
     * the received text; an empty input gives "{}".
     */
    public String json = "";
    public String appId = "";
    public String adFlowVersion = "";
    /**
     * Stays null when ad_flow_config is absent or not an object; no default is set.
     */
    public JSONObject adFlowConfig;
    public String sdkServerHost = "";
    public boolean enableBackupHost = true;
    public boolean openDomainSwitch = true;
    public String eventUrl = "";
    public String webViewBaseUrl = "";
    public String appsettingTestIds = "";
    public int okHttpSwitch;
    public int http2Enabled;
    public int poolMaxIdle = 5;
    public int poolKeepAlive = 300;
    public int updateIntervalHours = 24;
    public int noFillMaxCount;
    public int noFillFreezeHours;
    public int blackDeviceFreezeHours;
    public double trackSampleRate = 1.0;
    public int[] filteredEventLevels;
    public int trackBatchSize = 20;
    public int trackExpireTime = 10;
    public int trackingQueueType;
    public int importantTrackHighPriority;
    public int directTrackEnabled;
    public int trackUrlResultEnabled;
    public int mergeReport;
    public int mergeMax = 100;
    public int mergeIntervalSec = 30;
    public int mergeInitDelaySec = 20;
    public int mergeDbMax = 5000;
    public int deleteDbMax = 200;
    public String mergeWhitelist = "";
    public int extraFeature;
    public int crashForwardAsync;
    public int showInnerWebBar;
    /**
     * Defaults to -1, which is kept when gdpr_area is absent, unlike the int fields that default
     * to 0.
     */
    public int gdprArea = -1;
    public int iabPlan = 2;
    public int tcfVersion = 2;
    public int adOrientation;
    public String appGroupId = "";
    public int newAdLoader;
    public int executorMode;
    public int dualModeFlag;
    public int recoverOnInit;
    public int forceShowFromDb;
    public int recoveryPageSize = 3;
    public int protocolMode;
    public int bannerStatusMode;
    public int nativeStatusMode;
    /**
     * Starts as fromJson(null), built the same way parse builds it when download_timeout is
     * absent; the other three timeouts below follow the same pattern.
     */
    public TimeoutPolicy downloadTimeout = TimeoutPolicy.fromJson(null);
    /**
     * Unlike the plain fields, both retry configs are replaced by RetryConfig.parse of the nested
     * object, which receives null when retry_config or track_retry_config is missing.
     */
    public RetryConfig retryConfig = new RetryConfig();
    public RetryConfig trackRetryConfig = new RetryConfig();
    public TimeoutPolicy apiTimeout = TimeoutPolicy.fromJson(null);
    public TimeoutPolicy settingTimeout = TimeoutPolicy.fromJson(null);
    public TimeoutPolicy trackTimeout = TimeoutPolicy.fromJson(null);
    /** 1: an ad view takes plain clicks; else a touch that ends inside the view. */
    public int viewClickType;
    /** 1: the video and end card show the ad's disclaimer. */
    public int disclaimerSwitch;
    /** Milliseconds a web end card has to report its own click before the click counts as the video's. */
    public int clickFallbackDelay = 1000;
    /** The reward countdown's text, a format of its seconds ("%d"); empty: the SDK's own text. */
    public String rewardTextFormat = "";
    /** What a rewarded video shows once the reward is granted; empty: "Reward Received". */
    public String rewardReceivedText = "";
    /** Milliseconds a companion without a click-through waits for its own click before the template's click runs. */
    public int companionClickTimeoutMs = 1000;
    /** The click-through settings (clickApiConfig, notRedirectHost) and the rest GlobalConfig reads. */
    public GlobalConfig sdkConfig = new GlobalConfig();
    /** Milliseconds an HTML ad page, and an MRAID page, may take to load. */
    public int loadTimeout = 10000;
    public int mraidLoadTimeout = 10000;
    /** mraid.open opens the in-app browser dialog over an MRAID ad instead of the ad's click-through. */
    public boolean mraidInternalBrowser;

    public static AppSettings parse(String json) throws JSONException {
        AppSettings s = new AppSettings();
        // A malformed non-empty string throws JSONException out of parse; null and "" both become
        // an empty object, so every field keeps its default.
        JSONObject o = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        s.json = o.toString();
        s.appId = o.optString("app_id", s.appId);
        s.adFlowVersion = o.optString("ad_flow_version", s.adFlowVersion);
        s.adFlowConfig = o.optJSONObject("ad_flow_config");
        s.sdkServerHost = o.optString("sdk_server_host", s.sdkServerHost);
        // optBoolean falls back to the current default (true here) when the key is missing; the
        // strings "true" and "false" are coerced.
        s.enableBackupHost = o.optBoolean("enable_backup_host", s.enableBackupHost);
        s.openDomainSwitch = o.optBoolean("open_domain_switch", s.openDomainSwitch);
        s.eventUrl = o.optString("event_url", s.eventUrl);
        s.webViewBaseUrl = o.optString("web_view_base_url", s.webViewBaseUrl);
        s.appsettingTestIds = o.optString("appsetting_test_ids", s.appsettingTestIds);
        // optInt coerces numbers and numeric strings: 1.9 gives 1 and "12" gives 12, while
        // anything else keeps the field's default.
        s.okHttpSwitch = o.optInt("ok_http_switch", s.okHttpSwitch);
        s.http2Enabled = o.optInt("http2_enabled", s.http2Enabled);
        s.poolMaxIdle = o.optInt("pool_max_idle", s.poolMaxIdle);
        s.poolKeepAlive = o.optInt("pool_keep_alive", s.poolKeepAlive);
        s.updateIntervalHours = o.optInt("update_interval_hours", s.updateIntervalHours);
        s.noFillMaxCount = o.optInt("no_fill_max_count", s.noFillMaxCount);
        s.noFillFreezeHours = o.optInt("no_fill_freeze_hours", s.noFillFreezeHours);
        s.blackDeviceFreezeHours = o.optInt("black_device_freeze_hours", s.blackDeviceFreezeHours);
        // A rate such as 0.25 comes through optDouble; a missing or non-numeric value keeps 1.0.
        s.trackSampleRate = o.optDouble("track_sample_rate", s.trackSampleRate);
        // The array is copied only when present, so an absent key leaves filteredEventLevels null
        // rather than an empty array.
        JSONArray levels = o.optJSONArray("filtered_event_levels");
        if (levels != null) {
            s.filteredEventLevels = new int[levels.length()];
            for (int i = 0; i < levels.length(); i++) {
                // optInt(i) gives 0 for an entry that is not a number, so [1, "x", 3] yields {1,
                // 0, 3}.
                s.filteredEventLevels[i] = levels.optInt(i);
            }
        }
        s.trackBatchSize = o.optInt("track_batch_size", s.trackBatchSize);
        s.trackExpireTime = o.optInt("track_expire_time", s.trackExpireTime);
        s.trackingQueueType = o.optInt("tracking_queue_type", s.trackingQueueType);
        s.importantTrackHighPriority = o.optInt("important_track_high_priority", s.importantTrackHighPriority);
        s.directTrackEnabled = o.optInt("direct_track_enabled", s.directTrackEnabled);
        s.trackUrlResultEnabled = o.optInt("track_url_result_enabled", s.trackUrlResultEnabled);
        s.mergeReport = o.optInt("merge_report", s.mergeReport);
        s.mergeMax = o.optInt("merge_max", s.mergeMax);
        s.mergeIntervalSec = o.optInt("merge_interval_sec", s.mergeIntervalSec);
        s.mergeInitDelaySec = o.optInt("merge_init_delay_sec", s.mergeInitDelaySec);
        s.mergeDbMax = o.optInt("merge_db_max", s.mergeDbMax);
        s.deleteDbMax = o.optInt("delete_db_max", s.deleteDbMax);
        // Kept as raw text; no splitting happens here.
        s.mergeWhitelist = o.optString("merge_whitelist", s.mergeWhitelist);
        s.extraFeature = o.optInt("extra_feature", s.extraFeature);
        s.crashForwardAsync = o.optInt("crash_forward_async", s.crashForwardAsync);
        s.showInnerWebBar = o.optInt("show_inner_web_bar", s.showInnerWebBar);
        s.gdprArea = o.optInt("gdpr_area", s.gdprArea);
        s.iabPlan = o.optInt("iab_plan", s.iabPlan);
        s.tcfVersion = o.optInt("tcf_version", s.tcfVersion);
        s.adOrientation = o.optInt("ad_orientation", s.adOrientation);
        s.appGroupId = o.optString("app_group_id", s.appGroupId);
        s.newAdLoader = o.optInt("new_ad_loader", s.newAdLoader);
        s.executorMode = o.optInt("executor_mode", s.executorMode);
        s.dualModeFlag = o.optInt("dual_mode_flag", s.dualModeFlag);
        s.recoverOnInit = o.optInt("recover_on_init", s.recoverOnInit);
        s.forceShowFromDb = o.optInt("force_show_from_db", s.forceShowFromDb);
        s.recoveryPageSize = o.optInt("recovery_page_size", s.recoveryPageSize);
        s.bannerStatusMode = o.optInt("banner_status_mode", s.bannerStatusMode);
        s.nativeStatusMode = o.optInt("native_status_mode", s.nativeStatusMode);
        s.protocolMode = o.optInt("protocol_mode", s.protocolMode);
        // The nested objects go to TimeoutPolicy.fromJson, which receives null when the key is
        // absent or holds no object; each of the four timeouts is replaced this way on every
        // parse.
        s.downloadTimeout = TimeoutPolicy.fromJson(o.optJSONObject("download_timeout"));
        s.retryConfig = RetryConfig.parse(o.optJSONObject("retry_config"));
        s.trackRetryConfig = RetryConfig.parse(o.optJSONObject("track_retry_config"));
        s.apiTimeout = TimeoutPolicy.fromJson(o.optJSONObject("api_timeout"));
        s.settingTimeout = TimeoutPolicy.fromJson(o.optJSONObject("setting_timeout"));
        s.trackTimeout = TimeoutPolicy.fromJson(o.optJSONObject("track_timeout"));
        s.viewClickType = o.optInt("view_click_type", s.viewClickType);
        s.disclaimerSwitch = o.optInt("disclaimer_switch", s.disclaimerSwitch);
        s.clickFallbackDelay = o.optInt("click_fallback_delay", s.clickFallbackDelay);
        s.rewardTextFormat = o.optString("reward_text_format", s.rewardTextFormat);
        s.rewardReceivedText = o.optString("reward_received_text", s.rewardReceivedText);
        s.companionClickTimeoutMs = o.optInt("companion_click_timeout_ms", s.companionClickTimeoutMs);
        // optString passes the sdk_config value as text: a nested object arrives as its JSON
        // string and a missing key as an empty string before GlobalConfig.fromJson reads it.
        s.sdkConfig = GlobalConfig.fromJson(o.optString("sdk_config"));
        s.loadTimeout = o.optInt("load_timeout", s.loadTimeout);
        s.mraidLoadTimeout = o.optInt("mraid_load_timeout", s.mraidLoadTimeout);
        // Defaults to false and changes only when mraid_internal_browser coerces to a boolean.
        s.mraidInternalBrowser = o.optBoolean("mraid_internal_browser", s.mraidInternalBrowser);
        return s;
    }
}
