package com.appodeal.ads.unified;

import com.appodeal.ads.networking.LoadingError;

/** Stand-in for the Appodeal SDK's banner callback (host program): the host implements it. */
public interface UnifiedBannerCallback {
    void onAdLoadFailed(LoadingError error);
}
