package com.vallania.sdk.flow.model;

/**
 * Receives the result of the api call that an event of a running scene was routed to.
 */
public interface IntermediateResultCallback {
    void onResult(String apiKey, Object result);
}
