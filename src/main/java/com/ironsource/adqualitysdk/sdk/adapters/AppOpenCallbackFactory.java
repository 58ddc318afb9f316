package com.ironsource.adqualitysdk.sdk.adapters;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;

public final class AppOpenCallbackFactory implements ArgsFunction {
    public final InterstitialSource owner;
    public AppOpenCallbackFactory(InterstitialSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        AppOpenAd.AppOpenAdLoadCallback callback = (AppOpenAd.AppOpenAdLoadCallback) ArgUtils.getArg(args, 0, AppOpenAd.AppOpenAdLoadCallback.class);
        return new AppOpenLoadCallbackProxy(owner, callback, callContext);
    }
}
