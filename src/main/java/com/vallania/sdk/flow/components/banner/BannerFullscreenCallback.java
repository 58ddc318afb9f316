/*
 * Connects a fullscreen container's callbacks to the banner presenter. API requests from the
 * container go to the shared ApiRegistry with the presenter's component context, and container
 * actions are ignored.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;

public final class BannerFullscreenCallback implements BaseFullscreenContainer.ContainerCallback {
    public final BannerPresenter presenter;

    public BannerFullscreenCallback(BannerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onAction(int action) {
    }

    @Override
    public final void requestApi(ApiCallConfig apiConfig, ApiResultCallback callback) {
        try {
            // Requests are dropped without invoking the callback when the presenter has no
            // context. Failures inside the registry call are logged, not thrown.
            if (presenter.context != null) {
                ApiRegistry.INSTANCE.call(apiConfig, presenter.context, callback);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerPresenter] executeApi Failed: ", e));
        }
    }
}
