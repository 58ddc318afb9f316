package com.vallania.sdk.ads.banner;

import com.vallania.sdk.base.common.BannerAdController;
import com.vallania.sdk.callbacks.AdCallbacks;

import java.util.Map;

/**
 * The banner ad of one placement.
 */
public final class DravivanBannerAd {
    public final String placementId;
    public final BannerAdController controller;
    public volatile AdCallbacks callbacks;

    public DravivanBannerAd(String placementId) {
        this.placementId = placementId;
        controller = new BannerAdController(placementId);
    }

    public void setAdCallbacks(AdCallbacks callbacks) {
        this.callbacks = callbacks;
        controller.listener = callbacks;
    }

    public void load(Map extras) {
        controller.needCall = true;
        controller.load(null, extras, false);
    }

    /** Loads the ad of a server-side bid by its request id. */
    public void loadByBid(String bid, Map extras) {
        controller.byBid = true;
        controller.needCall = true;
        controller.load(bid, extras, false);
    }

    /** Stops reporting to the host. */
    public void destroy() {
        setAdCallbacks(null);
    }
}
