package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's InMobi source (host program). */
public final class NamedKey {
}
