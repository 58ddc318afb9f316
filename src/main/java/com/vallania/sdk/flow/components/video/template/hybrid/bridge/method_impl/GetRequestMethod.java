/*
 * Handles the "getRequest" bridge call, which checks a request description and passes it to the
 * host. Fields are checked in a fixed order: type, cacheKey, url, then the optional params. The
 * first failure sends one error and stops. The host receives the normalised method, the raw params
 * text and the callbackid, and no result is sent from here.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

import org.json.JSONObject;

/** 创建一个网络请求任务。 */
public final class GetRequestMethod extends HybridMethod {

    /**
     * Accepted request methods, matched ignoring case and surrounding spaces.
     */
    public static final String[] VALID_TYPES = { "get", "post" };

    @Override
    public String getName() {
        return "getRequest";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String type = requireField(m, b, "type");
        if (type != null) {
            boolean ok = false;
            for (String v : VALID_TYPES) {
                if (v.equalsIgnoreCase(type.trim())) { ok = true; break; }
            }
            if (!ok) {
                BridgeResponder.sendError(m, b, 104, "invalid field: type");
                // Clearing type makes the shared null check below end the call after this error.
                type = null;
            } else {
                // Normalised to upper case, so " Post " becomes "POST" before it reaches the host.
                type = type.trim().toUpperCase();
            }
        }
        if (type == null) return;

        String cacheKey = m.params.get("cacheKey");
        if (TextUtils.isEmpty(cacheKey)) {
            BridgeResponder.sendError(m, b, 104, "missing field: cacheKey");
            return;
        }
        String url = m.params.get("url");
        if (TextUtils.isEmpty(url)) {
            BridgeResponder.sendError(m, b, 104, "missing field: url");
            return;
        }
        String params = m.params.get("params");
        // params may be absent or empty; only a non-empty value must parse as a JSON object,
        // otherwise 102 is sent and the host is not called.
        if (!TextUtils.isEmpty(params)) {
            try {
                new JSONObject(params);
            } catch (Throwable e) {
                BridgeResponder.sendError(m, b, 102, "invalid json object field: params");
                return;
            }
        }
        String callbackId = m.params.get("callbackid");
        host.getRequest(cacheKey, url, type, m.params.get("params"), callbackId, b);
    }
}
