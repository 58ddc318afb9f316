package com.ironsource.adqualitysdk.sdk.adapters;

import com.inmobi.media.ads.network.common.model.Ad;

import java.util.ArrayList;

public final class AdContextDataExtractor implements ArgsFunction {
    public final NamedKey owner;
    public AdContextDataExtractor(NamedKey owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        Ad ad = (Ad) args.get(0);
        return ad.getContextData();
    }
}
