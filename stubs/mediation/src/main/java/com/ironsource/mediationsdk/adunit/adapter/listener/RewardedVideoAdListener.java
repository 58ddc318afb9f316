package com.ironsource.mediationsdk.adunit.adapter.listener;

/** Stand-in for the ironSource mediation SDK's rewarded video ad listener (host program). */
public interface RewardedVideoAdListener extends AdapterAdListener {
    void onAdStarted();

    void onAdEnded();

    void onAdRewarded();
}
