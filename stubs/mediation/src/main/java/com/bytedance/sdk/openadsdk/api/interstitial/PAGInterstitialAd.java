package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for the Pangle SDK's interstitial ad (not served by Maven Central). */
public class PAGInterstitialAd {
}
