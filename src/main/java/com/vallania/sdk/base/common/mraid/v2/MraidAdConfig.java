package com.vallania.sdk.base.common.mraid.v2;

import android.content.Context;

import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.AdResponse;

/**
 * How an MRAID ad is shown: full screen or in a layout, with the SDK's mraid.js put into the
 * page's {MRAID_JS} placeholder (mraidJsMode above 0), under a load timeout, and whether
 * mraid.open opens the in-app browser dialog over the ad rather than the ad's click-through (the
 * app settings' mraid_internal_browser).
 */
public final class MraidAdConfig {
    public static final int PLACEMENT_INLINE = 0;
    public static final int PLACEMENT_INTERSTITIAL = 1;

    public final Context context;
    public final AdResponse adResponse;
    public boolean isInterstitial;
    public int mraid;
    public int mraidJsMode = 1;
    public boolean noLoadTimeout;
    public int placementType = PLACEMENT_INLINE;
    public boolean internalBrowserEnabled = AppSettingHolder.instance.response.mraidInternalBrowser;

    public MraidAdConfig(Context context, AdResponse adResponse) {
        this.context = context;
        this.adResponse = adResponse;
    }
}
