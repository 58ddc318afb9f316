package com.vallania.sdk.flow.api;

/**
 * One api call written as "@{Provider.method()}", with its parameters.
 */
public final class ApiCallConfig {
    public final String api;
    public final boolean async;
    public Object params;

    public ApiCallConfig(String api, boolean async) {
        this.api = api;
        this.async = async;
    }
}
