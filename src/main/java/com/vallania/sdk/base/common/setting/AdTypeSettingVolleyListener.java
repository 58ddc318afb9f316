/*
 * Passes the outcome of a queued ad type setting request to an AttemptCallback: a success is cast
 * to AdTypeSetting, and an error becomes a Throwable.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.volley.VolleyError;

import java.io.IOException;

public final class AdTypeSettingVolleyListener implements DravivanRequest.Listener {
    public final AttemptCallback callback;

    public AdTypeSettingVolleyListener(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccessResponse(Object response) {
        // A response of another type throws ClassCastException here; a null response is passed on
        // as null.
        AdTypeSetting result = (AdTypeSetting) response;
        callback.onSuccess(result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null VolleyError is replaced by an IOException, so the callback never gets a null
        // error.
        Throwable throwable = error != null ? error : new IOException("AdTypeSetting volley error");
        callback.onError(throwable);
    }
}
