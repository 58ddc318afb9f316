package com.ironsource.adqualitysdk.sdk.adapters;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Stand-in for the ironSource AdQuality engine (host program): the app-open load callback that it
 * puts in place of the app's own, holding what it wraps.
 */
public final class AppOpenLoadCallbackProxy extends AppOpenAd.AppOpenAdLoadCallback {
    public final InterstitialSource owner;
    public final AppOpenAd.AppOpenAdLoadCallback wrapped;
    public final CallContext callContext;

    public AppOpenLoadCallbackProxy(InterstitialSource owner, AppOpenAd.AppOpenAdLoadCallback wrapped, CallContext callContext) {
        this.owner = owner;
        this.wrapped = wrapped;
        this.callContext = callContext;
    }
}
