/*
 * Passes a ResultCallback outcome for a unit setting to an AttemptCallback, casting a success to
 * AdUnitSetting and passing errors on unchanged.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.ResultCallback;
import com.vallania.sdk.base.network.host.AttemptCallback;

public final class UnitSettingListenerAdapter implements ResultCallback {

    public final AttemptCallback callback;

    public UnitSettingListenerAdapter(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        // A response of another type throws ClassCastException; null is passed on as null.
        AdUnitSetting result = (AdUnitSetting) response;
        this.callback.onSuccess(result);
    }

    @Override
    public void onError(Throwable error) {
        this.callback.onError(error);
    }
}
