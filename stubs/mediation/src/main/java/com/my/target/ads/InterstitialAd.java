package com.my.target.ads;

import android.content.Context;

import com.my.target.common.CustomParams;

/**
 * Stand-in for the myTarget SDK's interstitial ad (not served by Maven Central): it fills from the
 * bid payload that it is handed and tells its listener.
 */
public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    public final int slotId;
    private final CustomParams customParams = new CustomParams();
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String bidId) {
        listener.onLoad(this);
    }

    public void show() {
        listener.onDisplay(this);
    }

    public void destroy() {
        listener = null;
    }
}
