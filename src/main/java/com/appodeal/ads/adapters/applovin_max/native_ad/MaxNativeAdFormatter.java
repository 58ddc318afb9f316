package com.appodeal.ads.adapters.applovin_max.native_ad;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public abstract class MaxNativeAdFormatter {

    public static final String toDebugString(MaxNativeAd $this$toDebugString) {
        String title = $this$toDebugString.getTitle();
        String body = $this$toDebugString.getBody();
        String callToAction = $this$toDebugString.getCallToAction();
        Double starRating = $this$toDebugString.getStarRating();
        String advertiser = $this$toDebugString.getAdvertiser();
        MaxNativeAd.MaxNativeAdImage icon = $this$toDebugString.getIcon();
        MaxNativeAd.MaxNativeAdImage mainImage = $this$toDebugString.getMainImage();
        return "MaxNativeAd(title=" + title + ", body=" + body + ", callToAction=" + callToAction + ", starRating=" + starRating + ", advertiser=" + advertiser + ", icon=" + icon + ", mainImage=" + mainImage + ")";
    }
}
