/*
 * Builds the app-setting request for one host. Each host it is given gets /appsetting joined to
 * it. The request uses the app key, flow version, flag and client fixed at construction, and
 * reports to that host's attempt.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;

import com.vallania.sdk.base.network.EmptyHolder;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.host.HostLauncher;
import com.vallania.sdk.base.network.host.HostUrls;

public final class AppSettingUrlCallback implements HostLauncher {
    public final AppSettingManager owner;
    public final Context context;
    public final String appKey;
    public final String flowVersion;
    public final boolean enabled;
    public final NetworkClient requestOption;
    public final EmptyHolder hostRetryConfig;

    public AppSettingUrlCallback(AppSettingManager owner, Context context, String appKey, String flowVersion,
                                 boolean enabled, NetworkClient requestOption, EmptyHolder hostRetryConfig) {
        this.owner = owner;
        this.context = context;
        this.appKey = appKey;
        this.flowVersion = flowVersion;
        this.enabled = enabled;
        this.requestOption = requestOption;
        this.hostRetryConfig = hostRetryConfig;
    }

    @Override
    public final void attemptHost(String host, HostAttempt attempt) {
        String url = HostUrls.join(host, "/appsetting");
        // The attempt object receives this host's outcome, since it is passed to the request as
        // its callback.
        AppSettingManager.requestAppSettings(this.context, url, this.appKey, this.flowVersion, this.enabled, this.requestOption, attempt);
    }
}
