package com.ironsource.adapters.applovin.interstitial;

import com.applovin.sdk.AppLovinAd;

/** Stand-in for ironSource's AppLovin interstitial adapter (vendor internal type): it keeps what it is handed. */
public class AppLovinInterstitialAdapter {
    public AppLovinAd interstitialAd;
    public boolean interstitialAdAvailable;

    public void setInterstitialAd(AppLovinAd ad) {
        interstitialAd = ad;
    }

    public void setInterstitialAdAvailability(boolean available) {
        interstitialAdAvailable = available;
    }
}
