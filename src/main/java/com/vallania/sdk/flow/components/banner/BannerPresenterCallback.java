/*
 * Adapts banner container events to the presenter. A close dispatches "onAdClose" on the
 * presenter's component state, and API requests go through ApiRegistry with the presenter's
 * context. Both paths check for a missing context and log failures instead of throwing.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.callback.ContextImageCallback;
import com.vallania.sdk.flow.components.BaseBannerContainer;

public final class BannerPresenterCallback implements BaseBannerContainer.BannerContainerCallback {
    public final BannerPresenter presenter;

    public BannerPresenterCallback(BannerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClose() {
        try {
            // Without a context or a component state the close is not dispatched at all.
            if (presenter.context != null && presenter.context.componentState != null) {
                presenter.context.componentState.dispatch("onAdClose", null);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerPresenter] onBannerClose Failed: ", e));
        }
    }

    @Override
    public final void requestApi(ApiCallConfig apiConfig, ContextImageCallback callback) {
        try {
            // With no context the request is dropped and the callback is never invoked.
            if (presenter.context != null) {
                ApiRegistry.INSTANCE.call(apiConfig, presenter.context, callback);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerPresenter] executeApi Failed: ", e));
        }
    }
}
