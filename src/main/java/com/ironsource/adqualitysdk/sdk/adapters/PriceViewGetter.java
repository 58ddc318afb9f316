/*
 * Returns the price view of a UnifiedNativeAdView taken from the first argument, as an adapter
 * function owned by a Google Ads adapter.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

public final class PriceViewGetter implements AdapterFunction {
    public final GoogleAdsAdapter helper;

    public PriceViewGetter(GoogleAdsAdapter helper) {
        this.helper = helper;
    }

    @Override
    public final Object invoke(ArrayList arraylist, CallContext token) {
        Class<UnifiedNativeAdView> viewClass = UnifiedNativeAdView.class;
        // getArgument fetches index 0 with the expected class, and the value is cast before
        // getPriceView is called.
        return ((UnifiedNativeAdView) ArgumentUtils.getArgument(arraylist, 0, viewClass)).getPriceView();
    }
}
