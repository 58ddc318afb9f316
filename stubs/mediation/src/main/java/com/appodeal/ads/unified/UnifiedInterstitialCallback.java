package com.appodeal.ads.unified;

import com.appodeal.ads.networking.LoadingError;

/** Stand-in for the Appodeal SDK's interstitial callback (host program): the host implements it. */
public interface UnifiedInterstitialCallback {
    void onAdLoadFailed(LoadingError error);
}
