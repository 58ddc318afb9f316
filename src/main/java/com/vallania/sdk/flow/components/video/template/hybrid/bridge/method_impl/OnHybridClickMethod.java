/*
 * Handles the "onHybridClick" bridge call by passing offerId, type, currentFlow and companionIndex
 * to the host and replying {"success":true}. No field is required: the string fields are passed as
 * read, without checks, and the reply is success whatever they hold.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 上报 hybrid 页面点击，companionIndex 解析为 int，缺失或非法时为 -1。 */
public final class OnHybridClickMethod extends HybridMethod {

    @Override
    public String getName() {
        return "onHybridClick";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String offerId = m.params.get("offerId");
        String type = m.params.get("type");
        String currentFlow = m.params.get("currentFlow");
        // -1 stands for a missing or unparsable index: " 2 " gives 2 after trimming, while "abc"
        // or an empty value leaves -1.
        int companionIndex = -1;
        String ciStr = m.params.get("companionIndex");
        if (!TextUtils.isEmpty(ciStr)) {
            try {
                companionIndex = Integer.parseInt(ciStr.trim());
            } catch (NumberFormatException ignored) {
            }
        }

        host.onHybridClick(offerId, type, currentFlow, companionIndex);
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}
