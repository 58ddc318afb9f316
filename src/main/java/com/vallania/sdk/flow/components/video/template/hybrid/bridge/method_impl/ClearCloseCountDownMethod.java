/*
 * Handles the "clearCloseCountDown" bridge call. It tells the host to clear its close countdown
 * and then sends a fixed {"success":true} result through BridgeResponder. No parameters are read,
 * so every message handled here gets the same treatment.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 清除关闭倒计时。 */
public final class ClearCloseCountDownMethod extends HybridMethod {

    @Override
    public String getName() {
        return "clearCloseCountDown";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        host.clearCloseCountDown();
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}
