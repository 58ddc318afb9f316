package com.ironsource.adapters.pangle.interstitial;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;

/** Stand-in for ironSource's Pangle interstitial adapter (vendor internal type): it keeps what it is handed. */
public class PangleInterstitialAdapter {
    public PAGInterstitialAd interstitialAd;
    public boolean interstitialAdAvailability;
}
