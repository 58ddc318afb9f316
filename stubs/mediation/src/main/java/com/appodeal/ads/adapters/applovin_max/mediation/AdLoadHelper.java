package com.appodeal.ads.adapters.applovin_max.mediation;

import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Map;

/** Stand-in for the Appodeal AppLovin MAX adapter's load helper (vendor internal type). */
public final class AdLoadHelper {

    private AdLoadHelper() {
    }

    /** Hands the mediation parameters to the ad as AppLovin extra parameters. */
    public static void configure(MaxRewardedAd ad, Map<String, String> mediationParams) {
        for (Map.Entry<String, String> entry : mediationParams.entrySet()) {
            ad.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
}
