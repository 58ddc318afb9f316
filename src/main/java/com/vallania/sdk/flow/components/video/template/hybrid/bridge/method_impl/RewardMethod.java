/*
 * Handles the "reward" bridge call by asking the host for a reward and turning its RewardResult
 * into the reply. A granted result sends {"success":true}; otherwise the code and message carried
 * by the result are sent as the error, so the host decides both. No message fields are read.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.RewardResult;

/** 上报奖励。 */
public final class RewardMethod extends HybridMethod {

    @Override
    public String getName() {
        return "reward";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        RewardResult r = host.reward();
        if (r.granted) {
            BridgeResponder.sendResult(m, b, "{\"success\":true}");
        } else {
            BridgeResponder.sendError(m, b, r.code, r.message);
        }
    }
}
