package com.appodeal.ads.unified;

/** Stand-in for the Appodeal SDK's interstitial request parameters (host program). */
public class UnifiedInterstitialParams {
}
