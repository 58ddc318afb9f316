/*
 * Every callback has an empty default, so a host overrides only what it handles. Most events come
 * as a unit-id overload, whose failures carry the public Error, and a DravivanIds overload, whose
 * failures carry a ComponentError. The two forms are separate methods, and an override of one does
 * not receive calls made to the other.
 */
package com.dravivan.sdk.ad.video;

import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * The host's listener for the rewarded ads of a placement; each event comes by unit id and by
 * {@link DravivanIds}. Implement the ones you need.
 */
public interface RewardedVideoListener {
    default void onRewardedVideoAdLoadSuccess(String unitId) {
    }

    default void onRewardedVideoAdLoadSuccess(DravivanIds ids) {
    }

    default void onRewardedVideoAdLoadFailed(String unitId, Error error) {
    }

    default void onRewardedVideoAdLoadFailed(DravivanIds ids, ComponentError error) {
    }

    default void onRewardedVideoAdShowed(String unitId) {
    }

    default void onRewardedVideoAdShowed(DravivanIds ids) {
    }

    /**
     * This event and onRewardedEndCardShow exist only in the DravivanIds form, so a host that
     * listens by unit id never sees them.
     */
    default void onRewardedVideoAdStarted(DravivanIds ids) {
    }

    default void onRewardedVideoAdShowFailed(String unitId, Error error) {
    }

    default void onRewardedVideoAdShowFailed(DravivanIds ids, ComponentError error) {
    }

    default void onRewardedVideoAdClicked(String unitId) {
    }

    default void onRewardedVideoAdClicked(DravivanIds ids) {
    }

    default void onRewardedVideoAdCompleted(String unitId) {
    }

    default void onRewardedVideoAdCompleted(DravivanIds ids) {
    }

    default void onRewardedEndCardShow(DravivanIds ids) {
    }

    default void onRewardedAdSkip(String unitId) {
    }

    default void onRewardedAdSkip(DravivanIds ids) {
    }

    default void onRewardedVideoAdRewarded(String unitId) {
    }

    /**
     * Only this overload carries the DravivanRewardInfo: an earned flag that can be false, plus
     * the reward name and amount, with the amount held as a String.
     */
    default void onRewardedVideoAdRewarded(DravivanIds ids, DravivanRewardInfo rewardInfo) {
    }

    default void onRewardedVideoAdClosed(String unitId) {
    }

    default void onRewardedVideoAdClosed(DravivanIds ids) {
    }
}
