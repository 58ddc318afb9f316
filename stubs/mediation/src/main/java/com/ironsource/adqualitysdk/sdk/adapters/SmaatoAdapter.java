package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Smaato adapter (host program). */
public final class SmaatoAdapter {
}
