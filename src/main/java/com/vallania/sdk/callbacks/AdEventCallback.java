package com.vallania.sdk.callbacks;

/**
 * The events of a rewarded ad that the public RewardedVideoAd hands on to its listener.
 */
public interface AdEventCallback extends RewardAdCallback {
}
