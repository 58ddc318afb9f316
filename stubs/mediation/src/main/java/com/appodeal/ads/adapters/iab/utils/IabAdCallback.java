package com.appodeal.ads.adapters.iab.utils;

/** Stand-in for the Appodeal IAB adapter's ad callback (vendor internal type): called members only. */
public interface IabAdCallback {
    void onAdLoaded();

    void onAdEvent(IabAdEvent event);

    void onAdDismissed();
}
