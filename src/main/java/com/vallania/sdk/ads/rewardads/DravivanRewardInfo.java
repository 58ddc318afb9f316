package com.vallania.sdk.ads.rewardads;

/**
 * Reward granted to the user for watching a rewarded ad.
 */
public class DravivanRewardInfo {
    public String rewardAmount;

    public String getRewardAmount() {
        return rewardAmount;
    }
}
