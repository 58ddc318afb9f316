package com.ironsource.adapters.mobilefuse.rewarded;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.renlarix.sdk.RenlaRixRewardedAd;

/**
 * Stand-in for ironSource's RenlaRix rewarded listener (vendor internal type): it passes the
 * network's callbacks on to the mediation listener.
 */
public final class RenlaRixRewardedListener implements RenlaRixRewardedAd.Listener {
    private final RewardedVideoAdListener listener;

    public RenlaRixRewardedListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(RenlaRixRewardedAd ad) {
        listener.onAdLoadSuccess();
    }

    @Override
    public void onAdShown(RenlaRixRewardedAd ad) {
        listener.onAdOpened();
    }
}
