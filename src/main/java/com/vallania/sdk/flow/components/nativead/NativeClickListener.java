/*
 * Registered on the native ad's clickable views. AdViewUtils.handleAdClick is given the click and
 * calls back with whether to show loading. The callback then notifies the presenter, calls the
 * trackAdClick tracking api, and asks the api registry to run ClickHandler.handleUrlClick with the
 * landing page url.
 */
package com.vallania.sdk.flow.components.nativead;

import android.view.View;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.components.helper.AdViewUtils;

import java.util.HashMap;

/**
 * A click on a native image ad: the host's onAdClick, the ad's click trackers, then the click
 * through to its landing page.
 */
public final class NativeClickListener implements View.OnClickListener {
    public final NativeImagePresenter presenter;

    public NativeClickListener(NativeImagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        AdResponse adResponse = presenter.adResponse;
        // All the work runs inside the callback handed to handleAdClick, and its withLoading flag
        // is forwarded as click_with_loading.
        AdViewUtils.handleAdClick(adResponse, view, withLoading -> {
            presenter.onAdClick();
            TrackingApiProvider.callTrackingApi(presenter.adContext, "trackAdClick");
            HashMap<String, Object> params = new HashMap<>();
            params.put("clickUrl", adResponse.getLandingPageUrl());
            params.put("click_with_loading", withLoading);
            // The clicked view's context is passed as view_context for the url handler to use.
            params.put("view_context", view.getContext());
            ApiCallConfig call = new ApiCallConfig("@{ClickHandler.handleUrlClick()}", true);
            call.params = params;
            // The call runs with the presenter's ad context and no result callback.
            ApiRegistry.INSTANCE.call(call, presenter.adContext, null);
        });
    }
}
