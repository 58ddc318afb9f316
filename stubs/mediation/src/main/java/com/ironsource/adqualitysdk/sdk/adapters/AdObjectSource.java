package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Unity Ads source (host program). */
public final class AdObjectSource {
}
