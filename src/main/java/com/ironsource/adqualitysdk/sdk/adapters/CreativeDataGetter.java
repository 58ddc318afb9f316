/*
 * Returns the creative data of the CreativeParams object passed as the first argument, as an
 * adapter function owned by a Pubnative adapter.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vpaid.CreativeParams;

public final class CreativeDataGetter implements AdapterFunction {
    public final PubnativeAdapter owner;

    public CreativeDataGetter(PubnativeAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(ArrayList values, CallContext token) {
        // This is a direct cast, so an empty list or a value of another type throws.
        CreativeParams value = (CreativeParams)values.get(0);
        return value.getCreativeData();
    }
}
