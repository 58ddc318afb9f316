package com.appodeal.ads.unified;

/** Stand-in for the Appodeal SDK's banner request parameters (host program). */
public class UnifiedBannerParams {
}
