/*
 * Routes SDK tracking data two ways. Static postEvent tags a TrackEvent with a priority and hands
 * it to the merge-report holder, or else queues it on the director's handler. The instance methods
 * pass TrackEventData through collectMetric, which filters it by level, whitelist, device and
 * flags before sending it through the shared logging API provider. The merge switch is read from
 * settings on every call, and construction wires the director and provider only once the SDK is
 * initialized.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.base.common.LogMessages;
import android.os.Handler;
import android.text.TextUtils;

import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.authority.PrivacyAuthority;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.flow.api.ApiProviderManager;
import com.vallania.sdk.flow.api.LoggingApiProvider;
import com.vallania.sdk.track.merge.MergeReportConfig;
import com.vallania.sdk.track.merge.MergeReportHolder;

import java.util.HashMap;
import java.util.List;


public final class TrackManager {
    /**
     * Taken from the ApiProviderManager singleton, so managers built after init share one
     * provider; it stays null on a manager built before init.
     */
    public LoggingApiProvider loggingApiProvider;
    /**
     * When false, metrics that are neither level 2 nor whitelisted are dropped, and so is
     * load_failed with error code 20105.
     */
    public boolean sendEvents = true;
    /**
     * Event names ranked level 2; filled in the static block.
     */
    public static final List<String> loadEventNames;
    /**
     * Event names ranked level 1; any other non-empty name ranks 0.
     */
    public static final List<String> sdkEventNames;

    public TrackManager(){
        // Before init nothing is set up: director keeps its previous value, loggingApiProvider
        // stays null and merge reporting is not started.
        if (!VallaNiaAds.isSdkInitialized()) {
            return;
        }
        // Assigns the static director, so each manager constructed after init replaces the one
        // postEvent uses.
        director = new TrackDirector();
        ApiProviderManager instance = ApiProviderManager.getInstance();
        LoggingApiProvider apiProviderManager = instance.loggingApiProvider;
        // Created lazily on the singleton so later managers reuse it instead of each making their
        // own.
        if (apiProviderManager == null) {
            instance.loggingApiProvider = new LoggingApiProvider();
        }
        loggingApiProvider = instance.loggingApiProvider;
        try {
            boolean mergeEnabled;
            try {
                // Only a value of exactly 1 enables merging; a settings read that throws, such as
                // on a null response, counts as disabled.
                mergeEnabled = AppSettingHolder.instance.response.mergeReport == 1;
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig isMergeEnabled failed", t);
                mergeEnabled = false;
            }
            if (mergeEnabled) {
                MergeReportHolder.instance.startMergeReport();
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TrackManager start merge init delay failed", t);
        }
    }

    /**
     * Returns the holder's shared manager once the SDK is initialized; otherwise, or if that check
     * throws, it constructs a new manager.
     */
    public static TrackManager getInstance() {
        try {
            if (VallaNiaAds.isSdkInitialized()) {
                return TrackHolder.sender;
            }
        } catch (Exception t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> TrackManager getInstance failed: ", t));
        }
        return new TrackManager();
    }

    /**
     * Set by the constructor; postEvent feeds its handler when merging is off.
     */
    public static TrackDirector director;

    public static void postEvent(TrackEvent event) {
        try {
            boolean mergeEnabled;
            try {
                mergeEnabled = AppSettingHolder.instance.response.mergeReport == 1;
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig isMergeEnabled failed", t);
                mergeEnabled = false;
            }
            if (mergeEnabled) {
                String eventName = event.eventName;
                int level;
                // The emptiness check matters because List.of lists throw NullPointerException
                // from contains(null). Example: 'click' gets 2, 'close' 1, 'custom' 0.
                if (!TextUtils.isEmpty(eventName)) {
                    if (loadEventNames.contains(eventName)) {
                        level = 2;
                    } else if (sdkEventNames.contains(eventName)) {
                        level = 1;
                    } else {
                        level = 0;
                    }
                } else {
                    level = 0;
                }
                event.eventPriority = level;
                MergeReportHolder.instance.handleEvent(event);
                return;
            }
            // With merging off the event is queued as message 0 on the director's handler; nothing
            // is sent if the director check fails or there is no handler.
            if (DatabaseUtil.isValid(director)) {
                Handler handler = director.handler;
                if (handler != null) {
                    handler.obtainMessage(0, event).sendToTarget();
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, t);
        }
    }

    public void postEvent(TrackEventData trackEventData) {
        collectMetric(trackEventData);
    }

    public void track(TrackEventData trackEventData) {
        collectMetric(trackEventData);
    }

    public void report(TrackEventData trackEventData) {
        collectMetric(trackEventData);
    }

    /**
     * SDK Report Internal APM
     */
    public void collectMetric(TrackEventData trackEventData) {
        if (trackEventData == null) {
            return;
        }
        try {
            PrivacyAuthority.getInstance();
            String eventName = trackEventData.placement;
            int sdkEventLevel;
            if (!TextUtils.isEmpty(eventName)) {
                if (loadEventNames.contains(eventName)) {
                    sdkEventLevel = 2;
                } else if (sdkEventNames.contains(eventName)) {
                    sdkEventLevel = 1;
                } else {
                    sdkEventLevel = 0;
                }
            } else {
                sdkEventLevel = 0;
            }

            int eventLevelNeedReport;
            if (!TextUtils.isEmpty(eventName)) {
                if (loadEventNames.contains(eventName)) {
                    eventLevelNeedReport = 2;
                } else if (sdkEventNames.contains(eventName)) {
                    eventLevelNeedReport = 1;
                } else {
                    eventLevelNeedReport = 0;
                }
            } else {
                eventLevelNeedReport = 0;
            }

            boolean isLevel2NeedReport = eventLevelNeedReport == 2;

            // Level 2 or whitelisted metrics skip the level filter and the sendEvents check, but
            // not the device or load_failed checks. Example: with filteredEventLevels {0, 1},
            // 'close' is dropped while 'load' continues.
            boolean metricNeedReport = isLevel2NeedReport || MergeReportConfig.isWhitelistEvent(eventName);

            // levels listed in the settings are dropped unless the event must always be reported
            int[] appSta = AppSettingHolder.instance.response.filteredEventLevels;
            if (appSta != null && !metricNeedReport) {
                for (int i : appSta) {
                    if (i == sdkEventLevel) {
                        return;
                    }
                }
            }

            if (!metricNeedReport && !sendEvents) {
                return;
            }

            if (AppSettingHolder.instance.isBlackDevice()) {
                return;
            }
            // load_failed is level 2, so it passed the sendEvents check above; this is where it
            // can still be dropped.
            if (!TextUtils.isEmpty(trackEventData.placement) && trackEventData.placement.equals("load_failed")) {
                int errorCode;
                try {
                    HashMap<String, Object> itemParam = trackEventData.params;
                    if (itemParam != null) {
                        // A missing key unboxes null and a non-Integer value fails the cast; both
                        // exceptions land in the catch and give 0.
                        errorCode = (Integer) itemParam.get("error_code");
                    } else {
                        errorCode = 0;
                    }
                } catch (Exception t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, t);
                    errorCode = 0;
                }
                // Example: error_code 20105 with sendEvents false is dropped; any other code, or
                // sendEvents true, is sent.
                if (errorCode == 20105 && !sendEvents) {
                    return;
                }
            }
            // Uses the shared instance's provider rather than this object's field, so a manager
            // built before init can still send once init is done.
            LoggingApiProvider loggingApiProvider = getInstance().loggingApiProvider;
            if (loggingApiProvider != null) {
                loggingApiProvider.execute("collect", trackEventData, null, null, true, null);
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "Metrics track failed,loggingApiProvider is null!");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, e);
        }
    }

    static {
        // Both lists are immutable and built when the class loads, before any method reads them.
        loadEventNames = List.of("load", "load_success", "load_failed",
                "show", "imp", "reward",
                "show_failed", "click", "crash",
                "dnt_status",
                "click_start", "show_ad"
        );

        sdkEventNames = List.of("INIT_STARTED", "INIT_FAILED", "load_request", "request_success", "request_failed", "load_ready",
                "isReady", "track_imp", "track_click", "close", "m_campaign_filtered", "load_lifecycle", "ad_expire",
                "ad_download_fail", "ad_render_fail", "ad_check_install_fail", "recovery_ad",
                "check_database", "adapter_load", "adapter_show", "adapter_load_success",
                "adapter_load_failed", "adapter_imp", "adapter_show_failed", "adapter_click",
                "adapter_destroy", "adapter_bid_win", "adapter_bid_loss",
                "track_ad_imp_api", "track_ad_resp_imp", "track_ad_vast_imp", "track_ad_native_imp",
                "track_url_start", "track_url_result", "track_url_network_start", "track_url_network_result",
                "imp_callback", "endcard_show_callback", "ad_close_callback", "show_error_callback", "track_reward", "leave_app",
                "view_visible", "imp_standard", "banner_destroy", "click_open_cta_pop", "sdk_bidding_request",
                "sdk_bidding_success", "sdk_bidding_failed"
        );
    }

}
