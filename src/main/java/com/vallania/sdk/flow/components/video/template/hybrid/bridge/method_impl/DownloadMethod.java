/*
 * Handles the "download" bridge call by checking resourceList and handing it to the host. The
 * field must parse as a JSON array with at least one non-empty entry; otherwise error 102 or 104
 * is sent. On success the host gets the bridge, the re-serialised array and the callbackid, and no
 * result is sent from here.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

import org.json.JSONArray;

/** 通知宿主下载资源，resourceList 为 JSON 数组字符串。 */
public final class DownloadMethod extends HybridMethod {

    @Override
    public String getName() {
        return "download";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String raw = requireField(m, b, "resourceList");
        if (raw == null) return;
        JSONArray arr = null;
        try {
            arr = new JSONArray(raw);
        } catch (Throwable e) {
            BridgeResponder.sendError(m, b, 102, "invalid json array field: resourceList");
        }
        // The catch has already sent 102, so a null array here only ends the call.
        if (arr == null) return;
        // One non-empty entry is enough: ["", ""] gets 104, while ["", "a"] stops the scan at
        // index 1.
        boolean valid = false;
        for (int i = 0; i < arr.length(); i++) {
            if (!TextUtils.isEmpty(arr.optString(i))) { valid = true; break; }
        }
        if (!valid) {
            BridgeResponder.sendError(m, b, 104, "resourceList has no valid url");
            return;
        }
        host.download(b, arr.toString(), m.params.get("callbackid"));
    }
}
