package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Google Mobile Ads full-screen source (host program). */
public final class InterstitialSource {
}
