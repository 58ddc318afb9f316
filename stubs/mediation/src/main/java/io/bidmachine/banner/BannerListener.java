package io.bidmachine.banner;

import io.bidmachine.utils.BMError;

/** Stand-in for the BidMachine SDK's banner listener (not served by Maven Central). */
public interface BannerListener {
    void onAdLoaded(BannerView ad);

    void onAdLoadFailed(BannerView ad, BMError error);

    void onAdShowFailed(BannerView ad, BMError error);

    void onAdImpression(BannerView ad);

    void onAdClicked(BannerView ad);

    void onAdExpired(BannerView ad);
}
