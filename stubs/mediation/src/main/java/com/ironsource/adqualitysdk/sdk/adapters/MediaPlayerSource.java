package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's media player source (host program). */
public final class MediaPlayerSource {
}
