package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for the Pangle SDK's interstitial interaction listener (not served by Maven Central). */
public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
