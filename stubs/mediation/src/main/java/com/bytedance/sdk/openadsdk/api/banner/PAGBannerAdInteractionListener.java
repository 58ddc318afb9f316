package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for the Pangle SDK's banner interaction listener (not served by Maven Central). */
public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
