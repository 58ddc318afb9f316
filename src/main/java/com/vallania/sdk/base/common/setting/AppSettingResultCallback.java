/*
 * Adapts a network ResultCallback to an AttemptCallback, casting the success result to AppSettings
 * and passing errors through unchanged.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.ResultCallback;
import com.vallania.sdk.base.network.host.AttemptCallback;

public final class AppSettingResultCallback implements ResultCallback {
    public final AttemptCallback callback;

    public AppSettingResultCallback(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        this.callback.onSuccess((AppSettings) result);
    }

    @Override
    public final void onError(Throwable error) {
        this.callback.onError(error);
    }
}
