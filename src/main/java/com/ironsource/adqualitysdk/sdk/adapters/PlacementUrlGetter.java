/*
 * Returns the URL of the Tapjoy TJPlacementData passed as the first argument, as an adapter
 * function owned by a Tapjoy adapter.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.tapjoy.TJPlacementData;

import java.util.ArrayList;

public final class PlacementUrlGetter implements AdapterFunction {
    public final TapjoyAdapter owner;

    public PlacementUrlGetter(TapjoyAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(ArrayList values, CallContext token) {
        // This is a direct cast, so an empty list or another type throws.
        TJPlacementData value = (TJPlacementData)values.get(0);
        return value.getUrl();
    }
}
