package com.vallania.sdk.base.common;

public interface ResultCallback2 {
    void onResult(String data);
}
