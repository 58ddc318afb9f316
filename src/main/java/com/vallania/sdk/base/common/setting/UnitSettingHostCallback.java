/*
 * A HostLauncher that keeps one unit's request parameters, so a failover can repeat the same
 * request against different hosts. Each attemptHost call joins the given host URL with
 * "/unitSetting" and sends the request through UnitSettingManager.requestUnitSetting. The outcome
 * goes back to that attempt.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;

import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.host.HostLauncher;
import com.vallania.sdk.base.network.host.HostUrls;

public final class UnitSettingHostCallback implements HostLauncher {

    public final UnitSettingManager manager;

    public final Context context;
    public final String unitId;
    public final int adType;
    public final boolean sendOnce;
    public final NetworkClient requestHelper;

    public UnitSettingHostCallback(UnitSettingManager manager, Context context, String unitId, int adType,
                                   boolean sendOnce, NetworkClient requestHelper) {
        this.manager = manager;
        this.context = context;
        this.unitId = unitId;
        this.adType = adType;
        this.sendOnce = sendOnce;
        this.requestHelper = requestHelper;
    }

    @Override
    public void attemptHost(String url, HostAttempt attempt) {
        // Only the host part changes between attempts; the path and the stored unit id, ad type,
        // sendOnce flag and client stay the same.
        String urlApi = HostUrls.join(url, "/unitSetting");
        UnitSettingManager.requestUnitSetting(context, urlApi, unitId, adType, sendOnce, requestHelper, attempt);
    }
    
}
