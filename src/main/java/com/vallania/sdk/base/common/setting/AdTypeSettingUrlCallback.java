/*
 * Host launcher for ad type settings. For each host passed to attemptHost, it builds the
 * "/adtypeSetting" URL on that host and starts a request through AdTypeSettingManager, handing
 * over the attempt object to receive the outcome. Context, flow version, flag and client are
 * captured once and reused for every host.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;

import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.host.HostLauncher;
import com.vallania.sdk.base.network.host.HostUrls;

public final class AdTypeSettingUrlCallback implements HostLauncher {
    public final AdTypeSettingManager owner;
    public final Context context;
    public final int flowVersion;
    public final boolean enabled;
    public final NetworkClient requestOption;

    public AdTypeSettingUrlCallback(
            AdTypeSettingManager owner,
            Context context,
            int flowVersion,
            boolean enabled,
            NetworkClient requestOption
    ) {
        this.owner = owner;
        this.context = context;
        this.flowVersion = flowVersion;
        this.enabled = enabled;
        this.requestOption = requestOption;
    }

    @Override
    public final void attemptHost(String host, HostAttempt attempt) {
        String url = HostUrls.join(host, "/adtypeSetting");
        AdTypeSettingManager.requestAdTypeSetting(this.context, url, this.flowVersion, this.enabled, this.requestOption, attempt);
    }
}
