package com.vallania.sdk.ads.rewardads;

/**
 * Reward granted to the user for watching a rewarded ad: whether it is earned, and the reward
 * name and amount of the placement's unit setting.
 */
public class DravivanRewardInfo {
    public final boolean rewardAvailable;
    public final String rewardName;
    public final String rewardAmount;

    public DravivanRewardInfo(boolean rewardAvailable, String rewardName, String rewardAmount) {
        this.rewardAvailable = rewardAvailable;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public boolean isRewardAvailable() {
        return rewardAvailable;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "DravivanRewardInfo{available=" + rewardAvailable + ", name=" + rewardName + ", amount=" + rewardAmount + "}";
    }
}
