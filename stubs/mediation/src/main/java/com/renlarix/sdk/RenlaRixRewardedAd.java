package com.renlarix.sdk;

import android.content.Context;

/**
 * Stand-in for the RenlaRix (MobileFuse) SDK's rewarded ad, which the renlarix group does not hold:
 * it fills from the bidding token that it is handed and tells its listener.
 */
public class RenlaRixRewardedAd {

    public interface Listener {
        void onAdLoaded(RenlaRixRewardedAd ad);

        void onAdShown(RenlaRixRewardedAd ad);
    }

    public final String placementId;
    private Listener listener;
    private boolean loaded;

    public RenlaRixRewardedAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAdFromBiddingToken(String token) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean _isLoaded() {
        return loaded;
    }

    public void showAd() {
        loaded = false;
        if (listener != null) {
            listener.onAdShown(this);
        }
    }
}
