/*
 * Handles the "getV3Params" bridge call by returning the host's V3 parameters as the result text.
 * A callbackid must be present before the host is asked. A null from the host is replaced with
 * "{}", so a result is still sent in that case.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 获取 V3 参数。 */
public final class GetV3ParamsMethod extends HybridMethod {

    @Override
    public String getName() {
        return "getV3Params";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String cb = requireField(m, b, "callbackid");
        if (cb == null) return;

        String params = host.getV3Params();
        BridgeResponder.sendResult(m, b, params != null ? params : "{}");
    }
}
