package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's SDK host (host program). */
public final class SdkHost {
    public final AdQualityManager manager;

    public SdkHost(AdQualityManager manager) {
        this.manager = manager;
    }
}
