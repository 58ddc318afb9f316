/*
 * Loads a MAX rewarded ad once AdLoadHelper applies the adapter's mediation parameters.
 */
package com.appodeal.ads.adapters.applovin_max.rewarded_video

import com.applovin.mediation.ads.MaxRewardedAd
import com.appodeal.ads.adapters.applovin_max.AppLovinMaxRewardedAdapter
import com.appodeal.ads.adapters.applovin_max.mediation.AdLoadHelper

internal class LoadRewardedAdAction(
    private val rewardedAd: MaxRewardedAd?,
    private val adapter: AppLovinMaxRewardedAdapter
) {

    suspend operator fun invoke() {
        // Configure first; !! throws on a null ad and smart-casts it for loadAd.
        AdLoadHelper.configure(rewardedAd!!, adapter.mediationParams)

        rewardedAd.loadAd()
    }
}
