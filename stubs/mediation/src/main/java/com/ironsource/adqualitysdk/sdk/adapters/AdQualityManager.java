package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ironSource AdQuality engine's manager (host program): it keeps what it is told,
 * for the app to read.
 */
public final class AdQualityManager {
    /** Init failures reported, as "sdkKey: error message". */
    public static final List<String> initFailures = new ArrayList<>();

    public final String sdkKey;
    public final EventManager eventManager = new EventManager();
    public boolean initialized;

    public AdQualityManager(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static void onInitFailed(String sdkKey, ISAdQualityInitError error, String message) {
        initFailures.add(sdkKey + ": " + error + " " + message);
    }
}
