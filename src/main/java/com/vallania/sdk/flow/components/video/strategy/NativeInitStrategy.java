/*
 * Passes the host's clickable views from the flow context into a NativeContainerInitConfig and
 * calls the container's initViews with it. The cast relies on canHandle having matched a
 * NativeVideoContainer.
 */
package com.vallania.sdk.flow.components.video.strategy;

import android.view.View;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.NativeContainerInitConfig;
import com.vallania.sdk.flow.components.video.NativeVideoContainer;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.List;

/**
 * Lays out the video of a native video ad, with the clickable views the host registered
 * ("native_clickable_views" in the context).
 */
public final class NativeInitStrategy implements ContainerInitStrategy {
    public final AdResponse adResponse;
    public final ComponentContext flowContext;

    public NativeInitStrategy(AdResponse adResponse, ComponentContext flowContext) {
        this.adResponse = adResponse;
        this.flowContext = flowContext;
    }

    @Override
    public boolean canHandle(IAdContainer container) {
        return container instanceof NativeVideoContainer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(IAdContainer container) throws Exception {
        if (adResponse == null) {
            throw new Exception("adResponse is null, cannot initialize container");
        }
        NativeContainerInitConfig.Builder builder = new NativeContainerInitConfig.Builder();
        Object views = flowContext == null ? null : flowContext.get("native_clickable_views");
        // Only a List value is used, cast unchecked as List<View>. A missing entry, another type
        // or a null context leaves clickableViews at the builder's default.
        if (views instanceof List) {
            builder.clickableViews = (List<View>) views;
        }
        ((NativeVideoContainer) container).initViews(new NativeContainerInitConfig(builder));
    }
}
