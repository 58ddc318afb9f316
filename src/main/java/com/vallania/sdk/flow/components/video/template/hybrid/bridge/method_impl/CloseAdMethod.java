/*
 * Handles the "closeAd" bridge call by calling the host's onCloseAd and then replying with a fixed
 * {"success":true} result. No parameters are read or checked, so the reply never depends on what
 * the message contains.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 关闭广告。 */
public final class CloseAdMethod extends HybridMethod {

    @Override
    public String getName() {
        return "closeAd";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        host.onCloseAd();
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}
