/*
 * Applies freshly fetched app settings. It keeps them in the manager, saves their JSON and fetch
 * time, updates the flow config and hosts, and tracks a success event; errors are handed to the
 * manager.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.host.MainHostManager;
import com.vallania.sdk.base.network.host.ResultCallback;
import com.vallania.sdk.flow.config.FlowConfigHolder;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.IOException;

public final class AppSettingFetchListener implements ResultCallback {
    public final AppSettingManager owner;
    public final String reason;

    public AppSettingFetchListener(AppSettingManager owner, String reason) {
        this.owner = owner;
        this.reason = reason;
    }

    @Override
    public final void onSuccess(Object result) {
        AppSettings settings = (AppSettings) result;
        // A null result counts as a failure and goes through the error path.
        if (settings == null) {
            onError(new IOException("AppSettings is null"));
            return;
        }
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, reason.concat(" check update settings, success"));
            // The previous settings are kept so the host manager can compare old and new.
            AppSettings old = owner.response;
            long now = System.currentTimeMillis();
            owner.response = settings;
            owner.lastCheckTime = now;
            // The same now value is stored in memory and in preferences, so both agree on when the
            // settings were fetched.
            PrefWriter.put(PrefKeys.appSettingJson, settings.json);
            PrefWriter.put(PrefKeys.appSettingUpdateTime, now);
            FlowConfigHolder.instance.update(settings.adFlowVersion, settings.adFlowConfig);
            MainHostManager.onAppSettingUpdated(old, settings);
            TrackManager.getInstance().postEvent(new TrackEventData(null, "appsetting_success"));
        } catch (Throwable e) {
            // Any failure while applying is only logged; by then the settings may be partly
            // applied.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AppSetting] onSuccess Failed: ", e));
        }
        // fetching is cleared after a success even when applying failed, so a later check can
        // fetch again.
        owner.fetching = false;
    }

    @Override
    public final void onError(Throwable error) {
        owner.handleError(error);
    }
}
