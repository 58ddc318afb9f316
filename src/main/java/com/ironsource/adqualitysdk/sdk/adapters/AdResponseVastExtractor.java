package com.ironsource.adqualitysdk.sdk.adapters;

import com.smaato.sdk.core.mvvm.model.AdResponse;

import java.util.ArrayList;

public final class AdResponseVastExtractor implements ArgsFunction {
    public final AdResponseSource owner;
    public AdResponseVastExtractor(AdResponseSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        AdResponse response = (AdResponse) args.get(0);
        return response.getVastObject();
    }
}
