/*
 * Forwards a host attempt's outcome to an AppSettingFetchListener, casting a success result to
 * AppSettings; a result of any other type fails with ClassCastException.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.host.AttemptCallback;

public final class AppSettingCallbackAdapter implements AttemptCallback {
    public final AppSettingFetchListener listener;

    public AppSettingCallbackAdapter(AppSettingFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        this.listener.onSuccess((AppSettings) result);
    }

    @Override
    public final void onError(Throwable error) {
        this.listener.onError(error);
    }
}
