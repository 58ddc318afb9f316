package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's MBridge adapter (host program). */
public final class MBridgeAdapter {
}
