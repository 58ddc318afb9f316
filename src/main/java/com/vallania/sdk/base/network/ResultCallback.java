/*
 * Receives either an untyped success result or a Throwable when an operation ends.
 */
package com.vallania.sdk.base.network;

public interface ResultCallback {
    void onSuccess(Object result);
    void onError(Throwable throwable);
}
