/*
 * Takes a finished redirect resolution; RedirectResolver.resolve calls it through AdTaskExecutor's
 * callback executor.
 */
package com.vallania.sdk.base.common;

public interface LoadResultCallback {
    void onLoaded(LoadResult result);
}
