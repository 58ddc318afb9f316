package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Pubnative adapter (host program). */
public final class PubnativeAdapter {
}
