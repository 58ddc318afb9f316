package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Amazon APS source (host program). */
public final class ApsAdSource {
}
