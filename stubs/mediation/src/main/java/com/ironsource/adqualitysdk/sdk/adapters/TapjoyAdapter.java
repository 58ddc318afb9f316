package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Tapjoy adapter (host program). */
public final class TapjoyAdapter {
}
