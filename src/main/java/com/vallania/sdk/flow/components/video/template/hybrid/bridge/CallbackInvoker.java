package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper for invoking WebView callbacks.
 */
public abstract class CallbackInvoker {

    public static void invokeCallback(HybridBridge bridge, String callbackId, String resultJson) {
        if (bridge != null && !TextUtils.isEmpty(callbackId)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] [i] invokeCallback Native->h5 callback id=" + callbackId + " result=" + resultJson);
            Map<String, String> params = new LinkedHashMap();
            params.put("id", callbackId);
            // An empty result drops the result parameter, so the page sees only the id.
            if (!TextUtils.isEmpty(resultJson)) {
                params.put("result", resultJson);
            }

            bridge.sendCta("callback", params);
        }
    }

}
