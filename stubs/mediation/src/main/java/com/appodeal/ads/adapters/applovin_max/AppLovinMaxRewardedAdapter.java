package com.appodeal.ads.adapters.applovin_max;

import java.util.Map;

/** Stand-in for the Appodeal AppLovin MAX rewarded adapter (vendor internal type): it holds its mediation parameters. */
public class AppLovinMaxRewardedAdapter {
    private final Map<String, String> mediationParams;

    public AppLovinMaxRewardedAdapter(Map<String, String> mediationParams) {
        this.mediationParams = mediationParams;
    }

    public Map<String, String> getMediationParams() {
        return mediationParams;
    }
}
