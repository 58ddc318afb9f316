package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

/**
 * The Open Measurement session of a shown ad, found in its context as "om_sdk". The OM SDK's partner
 * build is served by no registry (its stand-in only gives the version, see README), so no flow puts
 * one in the context; its calls are logged.
 */
public final class OMSDKApiProvider implements ApiProvider {

    @Override
    public void execute(String method, Object params, ApiParams apiParams, ComponentContext context, boolean async,
                        ApiResultCallback callback) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [OMSDKApiProvider] " + method);
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
