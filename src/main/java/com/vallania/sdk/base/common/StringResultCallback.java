/*
 * Single-method callback that delivers one String result.
 */
package com.vallania.sdk.base.common;

public interface StringResultCallback {
    void onResult(String data);
}
