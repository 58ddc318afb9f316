/*
 * Handles the "tracker" bridge call, which hands a tracker type and a list of URLs to the host's
 * fireTracker and then replies {"success":true}. type and urls are both required, and urls must
 * parse as a JSON array with at least one non-empty entry.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

import org.json.JSONArray;

/** 上报事件的 URL 列表。 */
public final class TrackerMethod extends HybridMethod {

    @Override
    public String getName() {
        return "tracker";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String type = requireField(m, b, "type");
        if (type == null) return;
        String raw = requireField(m, b, "urls");
        if (raw == null) return;
        JSONArray arr = null;
        try {
            arr = new JSONArray(raw);
        } catch (Throwable e) {
            BridgeResponder.sendError(m, b, 102, "invalid json array field: urls");
        }
        // A parse failure was already answered with 102 in the catch, so a null array just stops
        // here.
        if (arr == null) return;
        // ["", ""] fails with 104, while ["a"] passes. The host gets the trimmed type and the
        // re-serialised array rather than the raw urls text.
        boolean valid = false;
        for (int i = 0; i < arr.length(); i++) {
            if (!TextUtils.isEmpty(arr.optString(i))) { valid = true; break; }
        }
        if (!valid) {
            BridgeResponder.sendError(m, b, 104, "urls has no valid url");
            return;
        }
        host.fireTracker(type.trim(), arr.toString());
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}
