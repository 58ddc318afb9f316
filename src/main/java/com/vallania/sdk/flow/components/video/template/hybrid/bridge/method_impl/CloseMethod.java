/*
 * Handles the "close" bridge call. It calls the host's onClose and then sends {"success":true}
 * through BridgeResponder. Nothing in the message is read, and the result is sent only after
 * onClose returns without throwing.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 关闭。 */
public final class CloseMethod extends HybridMethod {

    @Override
    public String getName() {
        return "close";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        host.onClose();
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}
