package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Smaato ad response source (host program). */
public final class AdResponseSource {
}
