package com.appodeal.ads.segments;

/** Stand-in for the Appodeal SDK's in-app purchase stats (host program): called members only. */
public final class InAppStats {
    public static InAppStats instance;

    public float inAppAmount;
    public boolean hasInApps;
}
