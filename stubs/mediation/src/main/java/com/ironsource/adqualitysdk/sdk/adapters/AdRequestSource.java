package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Pubnative source (host program). */
public final class AdRequestSource {
}
