/*
 * Runs the off-main-thread half of start-up. It applies the log level and app key, loads the
 * stored app, ad-type and ad-unit settings inline, queues one update check per ad type, and puts
 * the crash handler in front of the existing default handler. After that it sets the initialised
 * and initialising flags, posts INIT_STARTED, starts an async app-settings refresh and reports
 * success on the main thread. Any throwable clears the initialising flag, posts INIT_FAILED and
 * reports error 10101; a throwable after the initialised flag is set leaves it true.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.setting.AdTypeSettingCheckUpdateTask;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.base.common.setting.AdTypeSettingInitTask;
import com.vallania.sdk.base.common.setting.AdUnitSettingInitTask;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * The part of initializeSdk that runs off the main thread: it stores the app key, builds the
 * metadata, restores the cached settings, refreshes the expired ones, requests fresh app settings,
 * installs the crash handler, marks the SDK initialised and calls the host back on the main thread.
 */
public final class SdkInitTask implements Runnable {

    public final Context context;
    public final SdkConfig sdkConfig;
    public final SDKInitCallback callback;

    public SdkInitTask(Context context, SdkConfig sdkConfig, SDKInitCallback callback) {
        this.context = context;
        this.sdkConfig = sdkConfig;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            VallaniaLog.setLogLevel(sdkConfig.logLevel);
            MetaDataHolder.manager.appMetaData.appKey = sdkConfig.appKey;

            // These three run inline, so the settings are loaded before the SDK is marked
            // initialised.
            AppSettingHolder.instance.init();
            new AdTypeSettingInitTask(AdTypeSettingHolder.INSTANCE).run();
            new AdUnitSettingInitTask(UnitSettingHolder.INSTANCE).run();
            // Each of the four ad types gets its own background task under the same task name;
            // these tasks run alongside the rest of this method.
            for (AdType adType : new AdType[]{AdType.REWARDED_VIDEO, AdType.INTERSTITIAL, AdType.BANNER, AdType.NATIVE}) {
                TaskExecutor.execute(new AdTypeSettingCheckUpdateTask(AdTypeSettingHolder.INSTANCE, adType),
                        "AdTypeSetting_checkUpdate");
            }

            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashUncaughtHandler(new CrashHandlerConfig(Thread.getDefaultUncaughtExceptionHandler())));

            // Initialised is set before initialising is cleared, so a reader never sees both false
            // between the two steps.
            VallaNiaAds.sSdkInitialized.set(true);
            VallaNiaAds.sSdkInitializing.set(false);
            TrackManager.getInstance().postEvent(new TrackEventData(null, "INIT_STARTED"));
            AppSettingHolder.instance.checkUpdateAsync("init", false);
            VallaNiaAds.safeCallbackOnMainThread(callback, true, null);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "SDK init failed", t);
            VallaNiaAds.sSdkInitializing.set(false);
            TrackManager.getInstance().postEvent(new TrackEventData(null, "INIT_FAILED"));
            VallaNiaAds.safeCallbackOnMainThread(callback, false, ComponentError.create(10101));
        }
    }
}
