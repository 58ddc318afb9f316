/*
 * Renders a MAX native ad's text fields, star rating and images into one readable string, for
 * logging.
 */
package com.appodeal.ads.adapters.applovin_max.native_ad;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public abstract class MaxNativeAdFormatter {

    /**
     * nativeAd must not be null, because every getter is called on it.
     */
    public static final String toDebugString(MaxNativeAd nativeAd) {
        String title = nativeAd.getTitle();
        String body = nativeAd.getBody();
        String callToAction = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        String advertiser = nativeAd.getAdvertiser();
        MaxNativeAd.MaxNativeAdImage icon = nativeAd.getIcon();
        MaxNativeAd.MaxNativeAdImage mainImage = nativeAd.getMainImage();
        // Through string concatenation, any null field prints as "null". Icon and main image
        // appear through their own toString output.
        return "MaxNativeAd(title=" + title + ", body=" + body + ", callToAction=" + callToAction + ", starRating=" + starRating + ", advertiser=" + advertiser + ", icon=" + icon + ", mainImage=" + mainImage + ")";
    }
}
