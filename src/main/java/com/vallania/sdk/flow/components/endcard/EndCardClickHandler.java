package com.vallania.sdk.flow.components.endcard;

import android.text.TextUtils;

import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.components.helper.ClickResultCallback;
import com.vallania.sdk.flow.model.ApiParams;

/**
 * An end card's click once it passed the click interval: the host hears of the click, and the
 * click event of its scene (endcard_click, endcard2_click, ...) goes to the api the flow config
 * routes it to, with the url clicked when there is one.
 */
public final class EndCardClickHandler implements ClickResultCallback {

    public final EndCardPresenter presenter;
    public final String scene;
    public final String url;

    public EndCardClickHandler(EndCardPresenter presenter, String scene, String url) {
        this.presenter = presenter;
        this.scene = scene;
        this.url = url;
    }

    @Override
    public void onResult(boolean withLoading) {
        EndCardPresenter p = presenter;
        ComponentState flow = p.adContext == null ? null : p.adContext.componentState;
        if (flow != null) {
            flow.dispatch("adClick", null);
        }
        TrackingApiProvider.callTrackingApi(p.adContext, "trackEndCardClick");
        if (p.commandExecutor == null) {
            return;
        }
        ApiParams params = new ApiParams();
        params.name = scene;
        params.params.put("config", p.config);
        params.params.put("view_context", p.container == null ? null : p.container.getActivity());
        params.params.put("click_with_loading", withLoading);
        if (!TextUtils.isEmpty(url)) {
            params.params.put("clickUrl", url);
        }
        p.commandExecutor.onIntermediateState(params);
    }
}
