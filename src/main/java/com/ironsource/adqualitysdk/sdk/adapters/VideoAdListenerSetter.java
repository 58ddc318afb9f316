package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.VideoAd;
import net.pubnative.lite.sdk.vpaid.VideoAdListener;

public final class VideoAdListenerSetter implements ArgsFunction {
    public final AdRequestSource owner;
    public VideoAdListenerSetter(AdRequestSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        VideoAd ad = (VideoAd) args.get(0);
        VideoAdListener listener = (VideoAdListener) args.get(1);
        ad.setAdListener(listener);
        return null;
    }
}
