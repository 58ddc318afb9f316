/*
 * Single shared holder of provider instances; ApiRegistry registers the isReadyProvider created
 * here under "IsReady", so both use one object.
 */
package com.vallania.sdk.flow.api;

/**
 * Holds the shared api provider instances.
 */
public final class ApiProviderManager {
    public static final ApiProviderManager INSTANCE = new ApiProviderManager();

    public LoggingApiProvider loggingApiProvider;
    public DatabaseApiProvider databaseProvider;
    public final IsReadyApiProvider isReadyProvider = new IsReadyApiProvider();

    public static ApiProviderManager getInstance() {
        return INSTANCE;
    }
}
