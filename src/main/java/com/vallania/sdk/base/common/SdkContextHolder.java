/*
 * Process-wide singleton for the application context. getInstance and get return the same
 * instance, and the volatile field makes a context set on one thread visible to others.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

/**
 * Holds the application context that initializeSdk was given.
 */
public final class SdkContextHolder {

    private static final SdkContextHolder INSTANCE = new SdkContextHolder();

    public volatile Context appContext;

    public static SdkContextHolder getInstance() {
        return INSTANCE;
    }

    public static SdkContextHolder get() {
        return INSTANCE;
    }

    public Context getContext() {
        return appContext;
    }
}
