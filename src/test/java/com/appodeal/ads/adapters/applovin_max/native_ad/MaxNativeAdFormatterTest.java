/*
 * Builds a MaxNativeAd with only title, body and star rating set and checks the debug string: all
 * seven assets appear in a fixed order, and unset ones print as null.
 */
package com.appodeal.ads.adapters.applovin_max.native_ad;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.nativeAds.MaxNativeAd;

import org.junit.Test;

public class MaxNativeAdFormatterTest {

    @Test
    public void debugStringNamesEachAssetAndNullForTheMissingOnes() {
        MaxNativeAd ad = new MaxNativeAd.Builder().setTitle("T").setBody("B").setStarRating(4.0).build();
        assertEquals("MaxNativeAd(title=T, body=B, callToAction=null, starRating=4.0, advertiser=null, icon=null, mainImage=null)",
                MaxNativeAdFormatter.toDebugString(ad));
    }
}
