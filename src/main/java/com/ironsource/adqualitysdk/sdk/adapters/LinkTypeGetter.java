/*
 * Returns the link type of the MBridge CampaignEx passed as the first argument, as an adapter
 * function owned by an MBridge adapter.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class LinkTypeGetter implements AdapterFunction {
    public final MBridgeAdapter owner;

    public LinkTypeGetter(MBridgeAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(ArrayList values, CallContext token) {
        // This is a direct cast, so an empty list or a value of another type throws.
        CampaignEx value = (CampaignEx)values.get(0);
        return value.getLinkType();
    }
}
