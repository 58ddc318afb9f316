/*
 * Handles the outcome of a banner click. It first reports the click through the presenter. Then,
 * if the presenter has an event listener, it builds a "template_click" request holding the ad
 * config, click URL, loading flag and the container's activity, and passes it to that listener as
 * an intermediate state. The request carries a BannerClickResultCallback built from the
 * presenter's context, container, response and click time, so later results are tracked against
 * the same ad. Any exception is logged rather than thrown.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.helper.ClickResultCallback;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;

public final class BannerClickHandler implements ClickResultCallback {
    public final BannerPresenter presenter;
    public final String clickUrl;

    public BannerClickHandler(BannerPresenter presenter, String clickUrl) {
        this.presenter = presenter;
        this.clickUrl = clickUrl;
    }

    @Override
    public final void onResult(boolean clickWithLoading) {
        try {
            // The click is sent before the listener check, so it is reported even when no listener
            // is set.
            presenter.sendAdClick();
            if (presenter.eventListener != null) {
                BannerContainer container = presenter.container;
                Activity ctx = container != null ? container.getActivity() : null;
                MainThreadCallback listener = presenter.eventListener;
                ApiParams apiParams = new ApiParams();
                apiParams.name = "template_click";
                apiParams.params.put("config", presenter.adConfig);
                apiParams.params.put("clickUrl", clickUrl);
                apiParams.params.put("click_with_loading", clickWithLoading);
                apiParams.params.put("view_context", ctx);
                ComponentContext context = presenter.context;
                BannerContainer container2 = presenter.container;
                AdResponse response = presenter.adResponse;
                // The click position is "banner" for banner ad types and "interstitial-banner"
                // when the ad type string equals that. It is empty otherwise, or when there is no
                // response.
                apiParams.resultCallback = new BannerClickResultCallback(context, container2, response, (response == null) ? "" : response.isBannerAdType() ? "banner" : "interstitial-banner".equals(presenter.adResponse.getAdType()) ? "interstitial-banner" : "", presenter.clickTime);
                listener.onIntermediateState(apiParams);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [BannerPresenter] handleAdClick Failed: ", e));
        }
    }
}
