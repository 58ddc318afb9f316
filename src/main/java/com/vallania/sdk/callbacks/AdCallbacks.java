package com.vallania.sdk.callbacks;

/**
 * The events of a banner ad that the public BannerAd hands on to its listener.
 */
public interface AdCallbacks extends BannerAdCallback {
}
