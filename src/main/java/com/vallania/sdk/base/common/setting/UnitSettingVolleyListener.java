/*
 * Passes a queued unit setting request's outcome to an AttemptCallback, casting a success to
 * AdUnitSetting.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.volley.VolleyError;

import java.io.IOException;

public final class UnitSettingVolleyListener implements DravivanRequest.Listener {

    public final AttemptCallback callback;

    public UnitSettingVolleyListener(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccessResponse(Object response) {
        AdUnitSetting result = (AdUnitSetting) response;
        this.callback.onSuccess(result);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null VolleyError is replaced by an IOException, so the callback always gets a non-null
        // error.
        Throwable throwable = error != null ? error : new IOException("AdUnitSetting volley error");
        this.callback.onError(throwable);
    }
}
