package com.ironsource.adqualitysdk.sdk.adapters;

import com.unity3d.ads.core.data.model.AdObject;

import java.util.ArrayList;

public final class AdObjectLoadOptionsExtractor implements ArgsFunction {
    public final AdObjectSource owner;
    public AdObjectLoadOptionsExtractor(AdObjectSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        AdObject object = (AdObject) args.get(0);
        return object.getLoadOptions();
    }
}
