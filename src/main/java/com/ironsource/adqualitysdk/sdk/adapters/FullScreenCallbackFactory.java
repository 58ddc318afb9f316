package com.ironsource.adqualitysdk.sdk.adapters;

import com.google.android.gms.ads.FullScreenContentCallback;

import java.util.ArrayList;

public final class FullScreenCallbackFactory implements ArgsFunction {
    public final InterstitialSource owner;
    public FullScreenCallbackFactory(InterstitialSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        FullScreenContentCallback callback = (FullScreenContentCallback) ArgUtils.getArg(args, 0, FullScreenContentCallback.class);
        return new FullScreenCallbackProxy(owner, callback, callContext);
    }
}
