package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for the Pangle SDK's banner load listener (not served by Maven Central). */
public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd ad);

    void onError(int code, String message);
}
