/*
 * Handles the "notify" bridge call, which forwards a named event to the host's onMessage. The
 * event field is required, and error 104 is sent when it is missing or empty.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/** 通用通知分发。 */
public final class NotifyMethod extends HybridMethod {

    @Override
    public String getName() {
        return "notify";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String event = m.params.get("event");
        if (TextUtils.isEmpty(event)) {
            BridgeResponder.sendError(m, b, 104, "event is required");
            return;
        }
        // Only "videoStart" and "videoComplete", matched exactly, reach the host and get
        // {"success":true}. Any other value, such as "videoPause", gets 104 with the event named
        // in the message.
        switch (event) {
            case "videoStart":
            case "videoComplete":
                host.onMessage(event);
                BridgeResponder.sendResult(m, b, "{\"success\":true}");
                break;
            default:
                BridgeResponder.sendError(m, b, 104, "unsupported event: " + event);
        }
    }
}
