/*
 * Returns the uri field of a VAST beacon passed as the first argument, as an adapter function
 * owned by a Smaato adapter.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.smaato.sdk.video.vast.model.VastBeacon;

import java.util.ArrayList;

public final class BeaconUriGetter implements AdapterFunction {
    public final SmaatoAdapter owner;

    public BeaconUriGetter(SmaatoAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(ArrayList values, CallContext token) {
        // An empty list throws IndexOutOfBoundsException, and a non-VastBeacon element throws
        // ClassCastException.
        VastBeacon value = (VastBeacon)values.get(0);
        return value.uri;
    }
}
