package com.vallania.sdk.ads.banner;

import com.vallania.sdk.callbacks.AdCallbacks;

/**
 * The banner ad of one placement.
 */
public final class DravivanBannerAd {
    public final String placementId;
    public volatile AdCallbacks callbacks;

    public DravivanBannerAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdCallbacks(AdCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
