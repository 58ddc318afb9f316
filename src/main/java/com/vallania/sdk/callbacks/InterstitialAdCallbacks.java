package com.vallania.sdk.callbacks;

/**
 * The events of an interstitial ad that the public InterstitialAd hands on to its listener.
 */
public interface InterstitialAdCallbacks extends VideoAdCallback {
}
