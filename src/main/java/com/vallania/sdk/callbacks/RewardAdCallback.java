package com.vallania.sdk.callbacks;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.DravivanIds;

/**
 * The callback of a rewarded video ad.
 */
public interface RewardAdCallback extends VideoAdCallback {
    void onAdReward(DravivanIds ids, DravivanRewardInfo rewardInfo);
}
