package com.vallania.sdk.base.common;

public interface LoadCallback2 {
    void onLoaded(LoadResult result);
}
