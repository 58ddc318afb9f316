/*
 * Bridges a DravivanRequest listener to an AttemptCallback for the queued app setting request.
 * Success results are cast to AppSettings, and errors are forwarded.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.network.AppSettings;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.volley.VolleyError;

import java.io.IOException;

public final class AppSettingResponseListener implements DravivanRequest.Listener {
    public final AttemptCallback callback;

    public AppSettingResponseListener(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccessResponse(Object response) {
        this.callback.onSuccess((AppSettings) response);
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Throwable cause = error;
        // A null VolleyError is replaced with an IOException, so the callback always receives a
        // non-null throwable.
        if (cause == null) {
            cause = new IOException("AppSetting volley error");
        }
        this.callback.onError(cause);
    }
}
