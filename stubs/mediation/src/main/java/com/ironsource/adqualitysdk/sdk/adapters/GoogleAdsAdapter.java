package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Google Mobile Ads adapter (host program). */
public final class GoogleAdsAdapter {
}
