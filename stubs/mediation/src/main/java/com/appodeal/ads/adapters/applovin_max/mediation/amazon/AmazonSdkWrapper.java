package com.appodeal.ads.adapters.applovin_max.mediation.amazon;

/** Stand-in for the Appodeal AppLovin MAX adapter's Amazon SDK wrapper (vendor internal type). */
public final class AmazonSdkWrapper {
}
