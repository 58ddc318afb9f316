package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

import net.pubnative.lite.sdk.models.Ad;

import org.json.JSONObject;

public final class AdJsonExtractor implements ArgsFunction {
    public final AdRequestSource owner;
    public AdJsonExtractor(AdRequestSource owner) { this.owner = owner; }
    @Override
    public final Object apply(ArrayList args, CallContext callContext) {
        Ad ad = (Ad) args.get(0);
        JSONObject object = null;
        try {
            object = ad.toJson();
        } catch (Exception e) {
            // serialization failure yields null
        }
        return object;
    }
}
