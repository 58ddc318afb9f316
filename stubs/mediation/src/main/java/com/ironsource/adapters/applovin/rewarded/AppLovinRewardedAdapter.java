package com.ironsource.adapters.applovin.rewarded;

import com.applovin.sdk.AppLovinAd;

/** Stand-in for ironSource's AppLovin rewarded adapter (vendor internal type): it keeps what it is handed. */
public class AppLovinRewardedAdapter {
    public AppLovinAd loadedAd;
    public boolean rewardedAdAvailable;

    public void setLoadedAppLovinAd(AppLovinAd ad) {
        loadedAd = ad;
    }

    public void setRewardedAdAvailability(boolean available) {
        rewardedAdAvailable = available;
    }
}
