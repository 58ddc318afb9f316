package com.ironsource.adqualitysdk.sdk.adapters;

import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for the ironSource AdQuality engine (host program): the full-screen content callback
 * that it puts in place of the app's own, holding what it wraps.
 */
public final class FullScreenCallbackProxy extends FullScreenContentCallback {
    public final InterstitialSource owner;
    public final FullScreenContentCallback wrapped;
    public final CallContext callContext;

    public FullScreenCallbackProxy(InterstitialSource owner, FullScreenContentCallback wrapped, CallContext callContext) {
        this.owner = owner;
        this.wrapped = wrapped;
        this.callContext = callContext;
    }
}
