/*
 * Wraps an AttemptCallback as a network ResultCallback, casting success results to AdTypeSetting
 * and forwarding errors as they are.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.ResultCallback;
import com.vallania.sdk.base.network.host.AttemptCallback;

public final class AdTypeSettingResultCallback implements ResultCallback {
    public final AttemptCallback callback;

    public AdTypeSettingResultCallback(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        this.callback.onSuccess((AdTypeSetting) result);
    }

    @Override
    public final void onError(Throwable error) {
        this.callback.onError(error);
    }
}
