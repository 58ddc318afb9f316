package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's Mintegral source (host program). */
public final class CampaignSource {
}
