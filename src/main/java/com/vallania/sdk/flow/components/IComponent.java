package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

/**
 * A step of an ad flow: it runs its scene with the flow's context and the scene's config, and
 * reports through the callback.
 */
public interface IComponent {

    void execute(ComponentContext context, MainThreadCallback callback, JSONObject config);

    interface ComponentCallback {
        void onComplete();

        /** An event raised while the scene runs, routed by the flow config to an api call. */
        void onIntermediateState(ApiParams params);

        void onError(ComponentError error);
    }
}
