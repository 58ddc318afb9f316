/*
 * Wraps another component callback: progress events and errors pass straight through, and only
 * completion adds behaviour.
 */
package com.vallania.sdk.flow.components.endcard;

import android.text.TextUtils;

import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.components.PostVideoRouterComponent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * The callback of an end-card scene outside an end-card chain: when its end card is done, the
 * scene its config names as "nextScene" runs, or else the ad closes.
 */
public final class EndCardSceneCallback implements IComponent.ComponentCallback {

    public final IComponent.ComponentCallback delegate;
    public final ComponentContext context;
    public final JSONObject config;

    public EndCardSceneCallback(IComponent.ComponentCallback delegate, ComponentContext context, JSONObject config) {
        this.delegate = delegate;
        this.context = context;
        this.config = config;
    }

    @Override
    public void onComplete() {
        // The delegate hears of completion first, before the next scene is dispatched or the ad is
        // closed.
        delegate.onComplete();
        // A null config or a missing or empty nextScene leads to closing. For example,
        // {"nextScene":"endcard2"} dispatches "endcard2" on the flow's component state.
        String next = config == null ? "" : config.optString("nextScene", "");
        ComponentState flow = context == null ? null : context.componentState;
        // Both a scene name and a component state are needed. With a name but a null context, the
        // ad is closed through PostVideoRouterComponent instead.
        if (!TextUtils.isEmpty(next) && flow != null) {
            flow.dispatch(next, null);
        } else {
            PostVideoRouterComponent.closeAd(context);
        }
    }

    @Override
    public void onIntermediateState(ApiParams params) {
        delegate.onIntermediateState(params);
    }

    @Override
    public void onError(ComponentError error) {
        delegate.onError(error);
    }
}
