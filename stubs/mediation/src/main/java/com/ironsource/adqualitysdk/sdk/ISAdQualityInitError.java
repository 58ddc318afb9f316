package com.ironsource.adqualitysdk.sdk;

/** Stand-in for the ironSource AdQuality SDK's public init error (host program, not served). */
public enum ISAdQualityInitError {
    INIT_FAILED
}
