package com.vallania.sdk.flow.api;

import com.vallania.sdk.flow.model.ApiParams;

/**
 * One api call written as "@{Provider.method()}", with its parameters.
 */
public final class ApiCallConfig {
    public final String api;
    public final boolean async;
    public Object params;
    /** The event the call was routed from, when a running scene raised one. */
    public ApiParams apiParams;

    public ApiCallConfig(String api, boolean async) {
        this.api = api;
        this.async = async;
    }
}
