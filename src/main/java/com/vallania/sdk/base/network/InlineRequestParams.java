package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.host.HostLauncher;
import com.vallania.sdk.base.network.host.HostUrls;

/**
 * The {@link HostLauncher} of the inline-install URL request: it holds the request's parameters
 * and sends it to {@code /googleInlineUrl} on each host it is given.
 */
public final class InlineRequestParams implements HostLauncher {

    public final Context context;
    public final String targetPackage;
    public final String callerPackage;
    public final String clickThrough;
    public final boolean isTest;
    public final NetworkClient client;

    public InlineRequestParams(Context context, String targetPackage, String callerPackage, String clickThrough,
                               boolean isTest, NetworkClient client) {
        this.context = context;
        this.targetPackage = targetPackage;
        this.callerPackage = callerPackage;
        this.clickThrough = clickThrough;
        this.isTest = isTest;
        this.client = client;
    }

    @Override
    public void attemptHost(String host, HostAttempt attempt) {
        InlineApiHelper.requestOnce(context, HostUrls.join(host, "/googleInlineUrl"), targetPackage, callerPackage,
                clickThrough, isTest, client, attempt);
    }
}
