package com.vallania.sdk.base.common;

/**
 * ad load 回调
 */
public interface LoadCallback {

    void onSuccess();

    void onFailure(String message);
}
