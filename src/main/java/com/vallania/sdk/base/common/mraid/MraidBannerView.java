package com.vallania.sdk.base.common.mraid;

import android.content.Context;

import com.vallania.sdk.base.common.mraid.v2.MraidAdConfig;
import com.vallania.sdk.base.common.mraid.v2.MraidAdView;
import com.vallania.sdk.base.network.AdResponse;

/**
 * An MRAID ad whose page brings its own mraid.js tag (the ads of enabledMraidRefactor 0): the
 * request for it is answered with the SDK's script instead of a {MRAID_JS} placeholder filled in.
 * A static ad (staticMode) has no load timeout.
 */
public final class MraidBannerView extends MraidAdView {

    public MraidBannerView(Context context, AdResponse adResponse, boolean isInterstitial, boolean staticMode) {
        super(config(context, adResponse, isInterstitial, staticMode));
    }

    static MraidAdConfig config(Context context, AdResponse adResponse, boolean isInterstitial, boolean staticMode) {
        MraidAdConfig config = new MraidAdConfig(context, adResponse);
        config.isInterstitial = isInterstitial;
        config.mraid = adResponse.getMraid();
        config.mraidJsMode = 0;
        config.noLoadTimeout = staticMode;
        return config;
    }

    @Override
    protected boolean inlineMraid() {
        return true;
    }
}
