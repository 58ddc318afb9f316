/*
 * Handles the "getRequestResult" bridge call. It requires callbackid and then cacheKey, stopping
 * at the first one for which requireField returns null, and hands both with the bridge to the
 * host's getRequestResult. No result is sent from this method.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 通过 cacheKey 获取请求任务的结果。 */
public final class GetRequestResultMethod extends HybridMethod {

    @Override
    public String getName() {
        return "getRequestResult";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String cb = requireField(m, b, "callbackid");
        if (cb == null) return;
        String cacheKey = requireField(m, b, "cacheKey");
        if (cacheKey == null) return;

        host.getRequestResult(b, cacheKey, cb);
    }
}
