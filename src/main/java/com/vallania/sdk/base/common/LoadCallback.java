package com.vallania.sdk.base.common;

/**
 * Result of the inline-install URL request: the inline URL, or an error.
 */
public interface LoadCallback {

    void onSuccess(String url);

    void onError();
}
