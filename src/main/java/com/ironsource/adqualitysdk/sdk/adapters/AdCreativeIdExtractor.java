package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

import net.pubnative.lite.sdk.models.Ad;

public final class AdCreativeIdExtractor implements ArgsFunction {
    public final AdRequestSource owner;
    public AdCreativeIdExtractor(AdRequestSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        Ad ad = (Ad) args.get(0);
        return ad.getCreativeId();
    }
}
