/*
 * Keeps the app-level settings fetched from the server. It loads them from stored preferences at
 * init, refreshes them when they expire, and answers feature switches from them. init must run
 * first; after that, checkUpdateAsync compares the stored check time with the configured interval
 * and hands work to TaskExecutor. checkUpdate chooses between a single request and host failover,
 * and the fetching flag blocks overlapping fetches until handleError clears it. Counters in
 * preferences drive the no-fill request block and the black-device freeze, and each is undone once
 * its freeze hours pass.
 */
package com.vallania.sdk.base.common.setting;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.ExtraFeature;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.manager.ManagerState;
import com.vallania.sdk.base.manager.PrivacyManagerHolder;
import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.ConfigRequest;
import com.vallania.sdk.base.network.EmptyHolder;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.OkHttpDirectRequester;
import com.vallania.sdk.base.network.bean.RetryConfig;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.host.HostFailover;
import com.vallania.sdk.base.network.host.HostFailureUtils;
import com.vallania.sdk.base.network.host.MainHostManager;
import com.vallania.sdk.flow.config.FlowConfigHolder;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.IOException;

public final class AppSettingManager {
    /**
     * Starts as an empty AppSettings so reads work before init. init replaces it with the stored
     * settings and sets it to null if parsing returns null, which is why most getters check for
     * null.
     */
    public volatile AppSettings response = new AppSettings();
    /**
     * Set when a fetch starts and cleared by handleError. While it is set, checkUpdate returns at
     * once.
     */
    public volatile boolean fetching;
    /**
     * Set by init; until then checkUpdateAsync does nothing.
     */
    public volatile boolean inited = false;
    /**
     * Epoch milliseconds of the last check, loaded from preferences in init and used in the expiry
     * test.
     */
    public volatile long lastCheckTime = 0L;


    public final boolean isSettingFlagOn() {
        // okHttpSwitch equal to 1 selects the direct OkHttp path in requestAppSettings; null
        // settings count as off.
        return this.response != null && this.response.okHttpSwitch == 1;
    }

    /**
     * reason labels the log lines and is handed to the fetch listener. It must be non-null because
     * concat is called on it.
     */
    public final void checkUpdate(String reason) {
        // Black-listed devices skip fetching until their freeze ends; see isBlackDevice.
        if (isBlackDevice()) {
            VallaniaLog.log(CUSTOM, reason.concat(" check update settings, is black device, return"));
            return;
        }

        if (fetching) {
            VallaniaLog.log(CUSTOM, reason.concat(" check update settings, is fetching, return"));
            return;
        }

        // fetching is raised before the request starts, and handleError lowers it on failure,
        // including exceptions thrown while starting.
        fetching = true;

        Context context = SdkContextHolder.getInstance().getContext();
        String appKey = MetaDataHolder.manager.appMetaData.appKey;
        // The current flow version is sent as ad_flow_version in the request body.
        String flowVersion = this.response.adFlowVersion;
        VallaniaLog.log(CUSTOM, reason.concat(" check update settings, start fetching"));
        boolean settingFlag = this.isSettingFlagOn();


        RetryConfig retryConfig = this.response.retryConfig;
        // The retry holder exists only when retries are enabled with a positive maximum. With
        // retries off or maxRetries 0, the launcher gets null.
        EmptyHolder hostRetryConfig = retryConfig.enabled && retryConfig.maxRetries > 0 ? new EmptyHolder() : null;

        // The client uses the timeout from the current settings.
        NetworkClient client = NetworkClient.create(this.response.settingTimeout);
        try {
            // 上报事件
            TrackManager.getInstance().postEvent(
                    new TrackEventData(null, "appsetting_start")
                            .addExtra("consent", ManagerState.getGdprConsent())
                            .addExtra("tcf", PrivacyManagerHolder.instance.getTcfStatus())
            );

            AppSettingUrlCallback launcher = new AppSettingUrlCallback(this, context, appKey, flowVersion, settingFlag, client, hostRetryConfig);
            AppSettingFetchListener resultListener = new AppSettingFetchListener(this, reason);
            // With the domain switch off, one request goes to the fixed setting URL from
            // CommonConstants. With it on, HostFailover runs "/appsetting" through the launcher.
            if (!this.isOpenDomainSwitch()) {
                requestAppSettings(context, CommonConstants.getAppSetting(), appKey, flowVersion, settingFlag, client, new AppSettingCallbackAdapter(resultListener));
            } else {
                HostFailover.executeWithFailover("/appsetting", launcher, resultListener);
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AppSetting checkAppSettingsUpdateImpl MainHost failed", throwable);
            this.handleError(throwable);
        }

    }

    /**
     * Check whether the configuration has expired or whether it is forced to be refreshed. Data will not be updated
     * if it is not expired
     */
    public final void checkUpdateAsync(String from, boolean enforce) {
        // from labels the log lines and must be non-null.
        VallaniaLog.log(CUSTOM, from.concat(" check update settings"));
        if (!this.inited) {
            VallaniaLog.log(CUSTOM, from.concat(" check update settings, but AppSettings not inited, return"));
            return;
        }
        // An enforced check skips the expiry test entirely.
        if (!enforce) {
            if (lastCheckTime < 0) {
                lastCheckTime = (Long) PrefKeys.appSettingUpdateTime.get();
            }
            // Example: lastCheckTime 1,000,000 and updateIntervalHours 6 give 1,000,000 +
            // 21,600,000 = 22,600,000. A check before that time returns without fetching.
            long validTime = lastCheckTime + response.updateIntervalHours * 3600 * 1000L;
            boolean notExpired = System.currentTimeMillis() < validTime;
            if (notExpired) {
                VallaniaLog.log(CUSTOM, from.concat(" check update settings, current time less than validTime, not expired"));
                return;
            }
        }
        // The refresh runs on TaskExecutor with the reason and enforce flag, so this method
        // returns without waiting.
        TaskExecutor.execute(new AppSettingCheckUpdateTask(this, enforce, from), "AppSetting_checkUpdate");
    }


    public final void handleError(Throwable error) {
        try {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, error);
            String errorMsg = "";
            fetching = false;
            // Non-positive statuses, such as failures without an HTTP code, are reported as 0.
            int errorCode = HostFailureUtils.getHttpStatus(error);
            if (errorCode <= 0) {
                errorCode = 0;
            }

            // errorMsg stays empty when the throwable has no message.
            if (error.getMessage() != null) {
                errorMsg = error.getMessage();
            }

            // 上报事件
            TrackManager.getInstance().postEvent(
                    new TrackEventData(null, "appsetting_failed")
                            .addExtra("consent", ManagerState.getGdprConsent())
                            .addExtra("tcf", PrivacyManagerHolder.instance.getTcfStatus())
                            .addParam("error_code", errorCode)
                            .addParam("error_msg", errorMsg)
            );
        } catch (Throwable e) {
            // Even if logging or tracking throws, fetching is still cleared so later checks are
            // not stuck.
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AppSetting] handleAppSettingError Failed: ", e)
            );
            fetching = false;
        }

    }

    public static void requestAppSettings(Context context, String url, String appKey, String flowVersion,
                                          boolean enableHeader, NetworkClient requestOption, AttemptCallback callback) {
        try {
            // A null or empty URL fails through the callback instead of throwing.
            if (TextUtils.isEmpty(url)) {
                callback.onError(new IOException("invalid appsetting url"));
                return;
            }
            CommonParameter parameter = new CommonParameter(url);
            // The app key goes in the query as k, and the flow version goes in the body as
            // ad_flow_version.
            parameter.addQuery("k", appKey);
            parameter.addBody("ad_flow_version", flowVersion);
            String fullUrl = parameter.getFullUrl();
            String body = parameter.getStringBody();
            // enableHeader comes from isSettingFlagOn. True sends a direct OkHttp call parsed by
            // AppSettingParser; false queues a ConfigRequest on the setting request queue. Both
            // paths report to the same callback.
            if (enableHeader) {
                OkHttpDirectRequester.buildCall(fullUrl, body, requestOption, 1, new AppSettingParser(), new AppSettingResultCallback(callback));
            } else {
                ConfigRequest request = new ConfigRequest(context, parameter, new AppSettingResponseListener(callback));
                Networking.getSettingRequestQueue().add(request);
            }

        } catch (Throwable throwable) {
            // Failures while building the request are passed to callback.onError, so they reach
            // the caller the same way as request failures.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AppSetting request once failed", throwable);
            callback.onError(throwable);
        }
    }

    public final void init() {
        try {
            VallaniaLog.log(CUSTOM, "AppSetting init");
            // inited is set before parsing, so checkUpdateAsync is enabled even if loading the
            // stored settings throws.
            inited = true;
            // Reads the stored settings JSON. When parse returns null, the flow config, extra
            // feature and sampling steps are skipped.
            response = AppSettings.parse((String) PrefKeys.appSettingJson.get());
            if (response != null) {
                FlowConfigHolder.instance.update(response.adFlowVersion, response.adFlowConfig);
                if (response.extraFeature == 1) {
                    ExtraFeature.instance.start();
                }
                TrackManager trackManager = TrackManager.getInstance();
                // With trackSampleRate 0.3, a draw of 0.5 exceeds 0.3 and disables sending, so
                // about 30% of inits send events. A rate of 1 or more always sends; a rate of 0 or
                // less practically never does.
                double sampleRate = response.trackSampleRate;
                // Sample whether metrics events are sent, with the rate clamped to [0, 1]
                if (Math.random() > Math.min(1.0, Math.max(0.0, sampleRate))) {
                    trackManager.sendEvents = false;
                } else {
                    trackManager.sendEvents = true;
                }
                VallaniaLog.log(CUSTOM, " Metrics track should send event=" + trackManager.sendEvents + " ration=" + sampleRate);
            }
            // lastCheckTime is loaded even when the stored settings are null, but it is skipped if
            // any earlier step throws.
            lastCheckTime = (Long) PrefKeys.appSettingUpdateTime.get();
            // MainHostManager.onSdkInit runs last, after the settings are in place, and is skipped
            // if any earlier step throws.
            MainHostManager.onSdkInit();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("AppSetting init failed, e", e));
        }
    }

    public final boolean isAdRequestBlocked() {
        try {
            // A noFillMaxCount of zero or less turns the block off.
            if (response.noFillMaxCount <= 0) {
                VallaniaLog.log(CUSTOM, " checkRequestFailTimes, ad blocking not enabled");
                return false;
            }
            // Number of times ad requests can fail
            int noFillMaxCount = response.noFillMaxCount;
            // Current number of failed ad requests
            int currentFailTimes = (Integer) PrefKeys.adRequestFailTimes.get();
            VallaniaLog.log(CUSTOM, " checkRequestFailTimes, noFillMaxCount=" + noFillMaxCount + " currentRequestAdFailTimes=" + currentFailTimes);
            // The block applies only once the stored failure count reaches noFillMaxCount.
            if (currentFailTimes < noFillMaxCount) {
                VallaniaLog.log(CUSTOM, " checkRequestFailTimes, not reached");
                return false;
            }
            // 判断是否可以恢复请求
            long lastRequestTime = (Long) PrefKeys.adRequestFailTimestamp.get();
            // Example: noFillMaxCount 3, count 3, noFillFreezeHours 2, failure stamped 1 hour ago.
            // 3,600,000 < 7,200,000, so requests stay blocked; after 2 hours both counters reset
            // and requests resume.
            long coolDownTime = response.noFillFreezeHours * 3600 * 1000L;
            // Math.abs makes a stored timestamp that lies ahead of the clock by at least the
            // freeze time also end the block.
            boolean reset = Math.abs(System.currentTimeMillis() - lastRequestTime) >= coolDownTime;
            if (reset) {
                PrefWriter.put(PrefKeys.adRequestFailTimes, 0);
                PrefWriter.put(PrefKeys.adRequestFailTimestamp, 0L);
                return false;
            }
            return true;
        } catch (Exception e) {
            // ignored Exception
        }
        // Any failure reading preferences or settings leaves requests unblocked.
        return false;
    }

    public final void increaseRequestFailTimes() {
        try {
            // Counting is skipped while blocking is off, so no count builds up under a zero
            // maximum.
            if (response.noFillMaxCount <= 0) {
                return;
            }
            int newRequestAdFailTimes = (Integer) PrefKeys.adRequestFailTimes.get() + 1;
            VallaniaLog.log(CUSTOM, " checkRequestFailTimes, increase newRequestAdFailTimes = " + newRequestAdFailTimes);
            PrefWriter.put(PrefKeys.adRequestFailTimes, newRequestAdFailTimes);
            // Every failure at or past the limit rewrites the timestamp, so the freeze in
            // isAdRequestBlocked counts from the latest one.
            if (newRequestAdFailTimes >= response.noFillMaxCount) {
                PrefWriter.put(PrefKeys.adRequestFailTimestamp, System.currentTimeMillis());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, " checkRequestFailTimes failed", e);
        }

    }

    public final boolean isBlackDevice() {
        try {
            // The flag and its timestamp are written together by saveBlackDeviceState.
            boolean blacked = (Boolean) PrefKeys.blackDevice.get();
            if (blacked) {
                Long blackDeviceTime = (Long) PrefKeys.blackDeviceTime.get();
                VallaniaLog.log(CUSTOM, " checkBlackDevice, blackDeviceTime =" + blackDeviceTime + " blackDeviceFreezeDurationConfig=" + response.blackDeviceFreezeHours);
                // Example: blackDeviceFreezeHours 24 gives 86,400,000 ms. Once that much time
                // separates now and the stored time, the flag is cleared and the device counts as
                // normal.
                boolean reset = Math.abs(System.currentTimeMillis() - blackDeviceTime) >= response.blackDeviceFreezeHours * 3600 * 1000L;
                if (reset) {
                    saveBlackDeviceState(false);
                    return false;
                }
            }
            return blacked;
        } catch (Exception e) {
            // Read errors treat the device as not black-listed.
            return false;
        }
    }

    /**
     * true stores the current time as the freeze start; false clears the flag and resets the time
     * to 0.
     */
    public static void saveBlackDeviceState(boolean state) {
        if (state) {
            PrefWriter.put(PrefKeys.blackDevice, Boolean.TRUE);
            PrefWriter.put(PrefKeys.blackDeviceTime, System.currentTimeMillis());
        } else {
            PrefWriter.put(PrefKeys.blackDevice, Boolean.FALSE);
            PrefWriter.put(PrefKeys.blackDeviceTime, 0L);
        }
    }

    /**
     * Returns "" when the settings are null or reading fails; otherwise returns the stored field
     * as it is.
     */
    public final String getSdkServerHost() {
        String value = "";
        try {
            if (this.response != null) {
                value = this.response.sdkServerHost;
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AppSetting] getSdkServerHost failed: ", throwable));
            return "";
        }

        return value;
    }

    public final String getWebViewBaseUrl() {
        String url = "";

        try {
            if (this.response != null) {
                AppSettings settings = this.response;
                try {
                    url = settings.webViewBaseUrl;
                    // A missing URL becomes "" so the default below applies.
                    if (url == null) {
                        url = "";
                    }
                } catch (Throwable e) {
                    VallaniaLog.log(CUSTOM, "    >> [AppSettingResponse] getWebViewBaseUrl failed: " + e);
                    url = "";
                }
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(CUSTOM, LogMessages.concat("    >> [AppSetting] getWebViewBaseUrl failed: ", throwable));
            // A failure in the outer block also yields the default base URL.
            return CommonConstants.WEB_VIEW_BASEURL;
        }

        try {
            // Special url did not pass
            if (TextUtils.isEmpty(url)) {
                return CommonConstants.WEB_VIEW_BASEURL;
            }
            // A non-empty URL is returned with surrounding whitespace removed; null settings leave
            // url empty and end at the default.
            return url.trim();
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AppSetting] getWebViewBaseUrl failed: ", throwable));
            return CommonConstants.WEB_VIEW_BASEURL;
        }
    }

    /**
     * Backup hosts default to enabled when the settings are null or cannot be read; otherwise the
     * stored flag decides.
     */
    public final boolean isEnableBackupHost() {
        try {
            if (this.response != null) {
                AppSettings settings = this.response;
                boolean enabled;
                try {
                    enabled = settings.enableBackupHost;
                } catch (Throwable e) {
                    VallaniaLog.log(CUSTOM, "    >> [AppSettingResponse] isEnableBackupHost failed: " + e);
                    enabled = true;
                }
                return enabled;
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(CUSTOM, LogMessages.concat("    >> [AppSetting] isEnableBackupHost failed: ", throwable));
        }
        return true;
    }


    public final boolean isOpenDomainSwitch() {
        try {
            // A locked developer host turns the domain switch off before the settings are
            // consulted.
            if (CommonConstants.isDeveloperHostLocked()) {
                return false;
            }
            if (this.response != null) {
                AppSettings settings = this.response;
                boolean open;
                try {
                    open = settings.openDomainSwitch;
                } catch (Throwable e) {
                    VallaniaLog.log(CUSTOM, "    >> [AppSettingResponse] isOpenDomainSwitch failed: " + e);
                    open = true;
                }
                return open;
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(CUSTOM, LogMessages.concat("    >> [AppSetting] isOpenDomainSwitch failed: ", throwable));
            // On failure the answer still follows the developer-host lock.
            return !CommonConstants.isDeveloperHostLocked();
        }
        // With null settings the switch defaults to on.
        return true;
    }
}
