package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Hybrid 桥接回包辅助。有 callbackid 时才回包。
 */
public abstract class BridgeResponder {

    /**
     * 回发业务错误。data 固定为 {@code {"success":false,"code":N,"message":"..."}}
     *
     * @param code    错误码
     * @param message 可读错误描述
     */
    public static void sendError(BridgeMessage msg, HybridBridge sender, int code, String message) {
        String dataJson;
        try {
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("code", code);
            data.put("message", message == null ? "" : message);
            dataJson = data.toString();
        } catch (Throwable ignore) {
            dataJson = "{\"success\":false,\"code\":" + code + "}";
        }

        sendResult(msg, sender, dataJson);
    }

    /**
     * 直接发已序列化的结果 JSON
     *
     * @param dataJson JSON 字符串（会作为 callback 的 result 原样传给 H5）
     */
    public static void sendResult(BridgeMessage msg, HybridBridge sender, String dataJson) {
        String callbackid = msg.params.get("callbackid");
        if (!TextUtils.isEmpty(callbackid) && sender != null) {
            CallbackInvoker.invokeCallback(sender, callbackid, dataJson);
        }
    }
}
