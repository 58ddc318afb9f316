/*
 * Wraps one AdController built for the interstitial ad type and this placement. Every call is
 * forwarded to it, so callbacks, readiness and showing all go through it.
 */
package com.vallania.sdk.ads.interstitialads;

import android.content.Context;

import com.vallania.sdk.base.common.AdController;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.callbacks.InterstitialAdCallbacks;

import java.util.Map;

/**
 * The interstitial ad (video or HTML) of one placement.
 */
public final class DravivanInterstitialVideoAd {
    public final AdController controller;

    public DravivanInterstitialVideoAd(Context context, String placementId) {
        controller = new AdController(AdType.INTERSTITIAL.value, placementId);
    }

    public void setAdCallbacks(InterstitialAdCallbacks callbacks) {
        controller.listener = callbacks;
    }

    public void load(Map extras) {
        controller.load(extras);
    }

    /** Loads the ad of a server-side bid by its request id. */
    public void loadByBid(String bid, Map extras) {
        // byBid is set before anything else. prepareBid, as BaseAdController defines it, sets
        // needCall and stores the extras.
        controller.byBid = true;
        controller.prepareBid(extras);
        // A manual tryBid reports an already-ready ad of this bid to the host at once. A network
        // load of the bid starts only when none is found or the bid is empty.
        if (!controller.tryBid(bid, true)) {
            controller.loadBid(bid, extras, false);
        }
    }

    public boolean isReady(DravivanIds ids) {
        return controller.isReady(ids);
    }

    public void show(DravivanIds ids) {
        controller.show(ids);
    }
}
