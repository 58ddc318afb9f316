/*
 * Passes one host attempt's outcome to UnitSettingCallback, so the unit's save and failure
 * tracking run; a null success is treated as an error there.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.host.AttemptCallback;

public final class UnitSettingNetworkListener implements AttemptCallback {
    public final UnitSettingCallback unitSettingCallback;

    public UnitSettingNetworkListener(UnitSettingCallback unitSettingCallback) {
        this.unitSettingCallback = unitSettingCallback;
    }

    @Override
    public void onSuccess(Object response) {
        AdUnitSetting result = (AdUnitSetting) response;
        this.unitSettingCallback.onSuccess(result);
    }

    @Override
    public void onError(Throwable error) {
        this.unitSettingCallback.onError(error);
    }
}
