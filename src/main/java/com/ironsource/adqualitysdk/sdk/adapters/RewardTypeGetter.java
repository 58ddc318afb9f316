/*
 * Returns the type string of a Google Ads RewardItem taken from the first argument, as an adapter
 * function owned by a Google Ads adapter.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.google.android.gms.ads.reward.RewardItem;

import java.util.ArrayList;

public final class RewardTypeGetter implements AdapterFunction {
    public final GoogleAdsAdapter helper;

    public RewardTypeGetter(GoogleAdsAdapter helper) {
        this.helper = helper;
    }

    @Override
    public final Object invoke(ArrayList arraylist, CallContext token) {
        Class<RewardItem> itemClass = RewardItem.class;
        // getArgument fetches index 0 as a RewardItem, and the value is cast before getType is
        // called.
        return ((RewardItem) ArgumentUtils.getArgument(arraylist, 0, itemClass)).getType();
    }
}
