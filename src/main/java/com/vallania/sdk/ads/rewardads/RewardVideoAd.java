/*
 * Supplies RewardAdLoader with an AdController created for the rewarded video ad type (value 3)
 * and this placement id.
 */
package com.vallania.sdk.ads.rewardads;

import android.content.Context;

import com.vallania.sdk.base.common.AdController;
import com.vallania.sdk.base.common.AdType;

/**
 * The rewarded video ad of one placement.
 */
public final class RewardVideoAd extends RewardAdLoader {

    public RewardVideoAd(Context context, String placementId) {
        super(new AdController(AdType.REWARDED_VIDEO.value, placementId));
    }
}
