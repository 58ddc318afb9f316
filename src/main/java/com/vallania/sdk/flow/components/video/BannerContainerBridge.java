/*
 * Relays banner container callbacks to the presenter's current component context. A close
 * dispatches "onAdClose" through the context's component state, and an API request goes to the
 * shared ApiRegistry with that context. Both do nothing while the context or its state is null,
 * and both log any exception instead of passing it to the container.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.callback.ContextImageCallback;
import com.vallania.sdk.flow.components.BaseBannerContainer;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * Forwards banner container close events and API requests to the presenter's component context.
 */
public final class BannerContainerBridge implements BaseBannerContainer.BannerContainerCallback {
    /**
     * Read on every callback rather than copied out once, so a context the presenter sets or
     * replaces after construction is still used.
     */
    public final VideoPlayPresenter onBannerClose;

    public BannerContainerBridge(VideoPlayPresenter presenter) {
        this.onBannerClose = presenter;
    }

    @Override
    public void onClose() {
        try {
            ComponentContext context = this.onBannerClose.context;
            if(context != null) {
                ComponentState dispatcher = context.componentState;
                if(dispatcher != null) {
                    // Only the event name is sent here; the payload is null.
                    dispatcher.dispatch("onAdClose", null);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] onBannerClose Failed: ", e));
        }
    }

    @Override
    public void requestApi(ApiCallConfig apiCallConfig, ContextImageCallback callbackActivity) {
        try {
            ComponentContext context = this.onBannerClose.context;
            if(context != null) {
                ApiRegistry.INSTANCE.call(apiCallConfig, context, callbackActivity);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] executeApi Failed: ", e));
        }
    }
}
