/*
 * Handles the "metrics" bridge call, which passes a named event and optional data to the host's
 * trackMetrics and then replies {"success":true}. eventName is required through requireField. data
 * may be absent or empty, but when present it must parse as a JSON object, or error 102 is sent
 * and the host is not called. The host receives the raw data text, not the parsed object.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

import org.json.JSONObject;

/** 上报自定义事件。 */
public final class MetricsMethod extends HybridMethod {

    @Override
    public String getName() {
        return "metrics";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String eventName = requireField(m, b, "eventName");
        if (eventName == null) return;
        String data = m.params.get("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                new JSONObject(data);
            } catch (Throwable e) {
                BridgeResponder.sendError(m, b, 102, "invalid json object field: data");
                return;
            }
        }

        host.trackMetrics(eventName, m.params.get("data"));
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}
