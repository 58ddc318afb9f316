/*
 * Adapts a host-attempt callback to an AdTypeSettingResponseListener. Each success result is cast
 * to AdTypeSetting, and errors pass through unchanged.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.host.AttemptCallback;

public final class AdTypeSettingCallbackAdapter implements AttemptCallback {
    public final AdTypeSettingResponseListener listener;

    public AdTypeSettingCallbackAdapter(AdTypeSettingResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast throws ClassCastException for any other non-null type. A null result passes
        // through, and the listener turns it into an error.
        this.listener.onSuccess((AdTypeSetting) result);
    }

    @Override
    public final void onError(Throwable error) {
        this.listener.onError(error);
    }
}
