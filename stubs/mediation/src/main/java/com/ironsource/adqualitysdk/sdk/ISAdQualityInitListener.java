package com.ironsource.adqualitysdk.sdk;

/** Stand-in for the ironSource AdQuality SDK's public init listener (host program, not served). */
public interface ISAdQualityInitListener {
    void adQualitySdkInitSuccess();

    void adQualitySdkInitFailed(ISAdQualityInitError error, String message);
}
