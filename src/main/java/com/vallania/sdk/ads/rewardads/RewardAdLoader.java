package com.vallania.sdk.ads.rewardads;

import com.vallania.sdk.base.common.AdController;

/**
 * Loads and shows the rewarded ads of one placement through its controller.
 */
public class RewardAdLoader {
    public final AdController controller;

    public RewardAdLoader(AdController controller) {
        this.controller = controller;
    }
}
