package com.ironsource.adqualitysdk.sdk.adapters;

import com.amazon.aps.ads.ApsAd;

import java.util.ArrayList;

public final class ApsAdSlotUuidExtractor implements ArgsFunction {
    public final ApsAdSource owner;
    public ApsAdSlotUuidExtractor(ApsAdSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        ApsAd response = (ApsAd) args.get(0);
        return response.getSlotUuid();
    }
}
