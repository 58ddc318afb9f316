package com.ironsource.adapters.applovin;

import com.applovin.sdk.AppLovinErrorCodes;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

/** Stand-in for ironSource's AppLovin network adapter (vendor internal type): called members only. */
public final class AppLovinAdapter {

    private AppLovinAdapter() {
    }

    public static String getErrorString(int errorCode) {
        return "AppLovin error " + errorCode;
    }

    public static AdapterErrorType getLoadErrorType(int errorCode) {
        return errorCode == AppLovinErrorCodes.NO_FILL
                ? AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL : AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
    }
}
