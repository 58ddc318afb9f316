/*
 * Static entry point for SDK setup and privacy settings. initializeSdk applies the mute setting
 * and then takes one of four paths: it reports success at once if already initialized, drops the
 * call if a run is in progress, fails on a missing app key, or marks initialization as running and
 * hands the work to a background task. GDPR consent is held in a volatile cache backed by stored
 * preferences, with a numeric status mirror, while do-not-track lives only in preferences.
 * safeCallbackOnMainThread delivers init results on the main thread.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallania.sdk.base.common.bid.RequestTokenBuilder;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.flow.components.AdActivityTracker;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class VallaNiaAds {
    public static final String SDK_VERSION = "2.0.7.1";

    /**
     * Checked first, so a repeat call reports success without running setup again.
     */
    final static AtomicBoolean sSdkInitialized = new AtomicBoolean(false);

    /**
     * Raised before the background task is queued. A call made while it is true returns without
     * invoking its callback.
     */
    final static AtomicBoolean sSdkInitializing = new AtomicBoolean(false);

    /**
     * Null means consent has not been set in this process, and reads then fall back to
     * preferences.
     */
    private static volatile Boolean sGdprConsentCache = null;

    /**
     * Holds 3 until setGdprStatus runs, which stores 1 for consent and 2 for refusal.
     */
    private static volatile int gdprStatus = 3;

    private static volatile boolean sIsBrowserAgentOverriddenByClient = false;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void initializeSdk(Context context, SdkConfig sdkConfig, SDKInitCallback callback) {
        // The mute setting is applied even when the call is then rejected as a repeat or
        // in-progress call.
        if (null != sdkConfig) {
            Boolean isGlobalMuted = sdkConfig.isMuted;
            VideoMuteSettings.globalMuted = isGlobalMuted;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoMuteConfig] global muted = " + isGlobalMuted);
        }

        if (sSdkInitialized.get()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "SDK is already initialized");
            if (callback != null) {
                try {
                    callback.onSuccess();
                } catch (Throwable throwable) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concatMessage("SDK init error=", throwable)
                    );
                }
            }
            return;
        }

        if (VallaNiaAds.sSdkInitializing.get()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "SDK is currently initializing.");
            return;
        }

        // Checked after the state flags, so a missing key only fails when no initialization has
        // happened or is running. The callback then gets an error built from a fixed code.
        if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.appKey)) {
            if (callback != null) {
                try {
                    callback.onError(
                            ComponentError.create(10100));
                } catch (Throwable throwable) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concatMessage("SDK init error=", throwable)
                    );
                }
            }
            return;
        }

        sSdkInitializing.set(true);

        SdkContextHolder sdkContextHolder = SdkContextHolder.getInstance();
        // Stores the application context rather than the caller's context, so the holder does not
        // keep an activity alive. A null context leaves the holder as it was.
        if (context != null) {
            sdkContextHolder.appContext = context.getApplicationContext();
        }

        CommonConstants.loadDeveloperPrimaryDomain(context);

        AdActivityTracker.install(context);

        TaskExecutor.execute(new SdkInitTask(context, sdkConfig, callback), "sdk-init");
    }

    public static boolean isSdkInitialized() {
        return sSdkInitialized.get();
    }

    /**
     * Updates the in-memory cache, the numeric status and the stored preference together, so
     * isGDPRConsent sees the new value at once.
     */
    public static void setGDPRConsent(boolean canCollectData) {
        sGdprConsentCache = canCollectData;
        setGdprStatus(canCollectData);
        PrefWriter.write(PrefKeys.GDPR_CONSENT, canCollectData);
    }

    /**
     * True if consent was set in this process or stored earlier.
     */
    public static boolean isGDPRConsentSet() {
        return sGdprConsentCache != null
                || PrefKeys.GDPR_CONSENT.isSet();
    }

    /**
     * Runs the callback directly when already on the main thread, and posts it there otherwise.
     * Success takes precedence over error, and a failure result with a null error calls nothing.
     * Exceptions thrown by the callback are logged rather than thrown.
     */
    public static void safeCallbackOnMainThread(SDKInitCallback callback, boolean isSuccess, ComponentError error) {
        if (callback == null) return;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> {
                try {
                    if (isSuccess) {
                        callback.onSuccess();
                    } else if (error != null) {
                        callback.onError(error);
                    }
                } catch (Throwable throwable) {
                    VallaniaLog.log(
                            VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concatMessage("SDK init error=", throwable));
                }
            });
        } else {
            try {
                if (isSuccess) {
                    callback.onSuccess();
                } else if (error != null) {
                    callback.onError(error);
                }
            } catch (Throwable throwable) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concatMessage("SDK init error=", throwable));
            }
        }
    }

    /**
     * Uses the cache first, then the stored preference value.
     */
    public static boolean isGDPRConsent() {
        Boolean cache = sGdprConsentCache;
        if (cache != null) {
            return cache;
        }

        return (Boolean) PrefKeys.GDPR_CONSENT.get();
    }

    /**
     * Replaces the browser agent and records that the app chose it.
     */
    @Deprecated
    public static void setBrowserAgent(BrowserAgent agent) {
        sBrowserAgent = agent;
        sIsBrowserAgentOverriddenByClient = true;
    }

    public static BrowserAgent getBrowserAgent() {
        return sBrowserAgent;
    }

    /**
     * NONE until setBrowserAgent is called.
     */
    private static volatile BrowserAgent sBrowserAgent = BrowserAgent.NONE;

    public static void setDoNotTrackStatus(boolean doNotTrack) {
        PrefWriter.write(PrefKeys.DO_NOT_TRACK, doNotTrack);
    }

    public static boolean isDoNotTrackStatus() {
        return (Boolean) PrefKeys.DO_NOT_TRACK.get();
    }

    public static int getGdprStatus() {
        return gdprStatus;
    }

    public static void setGdprStatus(boolean gdprConsent) {
        gdprStatus = (gdprConsent ? 1 : 2);
    }

    public enum BrowserAgent {
        NONE,

        IN_APP,

        NATIVE
    }

    /**
     * Sends a track event for the given id, carrying the text under the key describe. The first
     * constructor argument is left null.
     */
    static public void adapterEventReport(String corePid, String reportInfo) {
        TrackManager.getInstance().report(
                new TrackEventData(
                        null, corePid)
                        .addParam("describe", reportInfo)
        );
    }

    public static boolean canCollectPersonalInformation() {
        return true;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Passes the format and the timeout through unchanged to the token builder.
     */
    public static String getBiddingToken(
            final String adFormat,
            final long biddingTimeout
    ) {
        return RequestTokenBuilder.buildRequestToken(adFormat, biddingTimeout);
    }
}
