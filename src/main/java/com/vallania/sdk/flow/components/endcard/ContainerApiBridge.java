/*
 * Adapts a ComponentContext to the fullscreen container callback: each API request is forwarded to
 * the shared ApiRegistry along with the stored context and the caller's result callback. When the
 * context is null, the request is dropped and this bridge never invokes the callback.
 */
package com.vallania.sdk.flow.components.endcard;

import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.context.ComponentContext;

public final class ContainerApiBridge
        implements BaseFullscreenContainer.ContainerCallback {

    public final ComponentContext context;

    public ContainerApiBridge(ComponentContext context) {
        this.context = context;
    }

    @Override
    public final void onAction(int actionCode) {
    }

    @Override
    public final void requestApi(ApiCallConfig config, ApiResultCallback callback) {
        if (context != null) {
            ApiRegistry.INSTANCE.call(config, context, callback);
        }
    }
}
