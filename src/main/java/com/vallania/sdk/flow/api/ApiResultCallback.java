/*
 * Receives a provider's result; ApiRegistry sends null when no provider matches.
 */
package com.vallania.sdk.flow.api;

public interface ApiResultCallback {
    void onResult(Object result);
}
