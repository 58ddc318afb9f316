package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.okhttp3.i0;

import java.io.IOException;

public final class HybridRequestExecutor {

    public final ComponentContext context;
    public final String requestId, callbackId;
    public final HybridBridge bridge;

    public HybridRequestExecutor(
            ComponentContext context,
            String requestId,
            String callbackId,
            HybridBridge bridge) {

        this.context = context;
        this.requestId = requestId;
        this.callbackId = callbackId;
        this.bridge = bridge;
    }


    public final void onResponse(i0 response) {

        int code = response.c;

        String body = HybridRequestHelper.prepareBody(response);

        if (code >= 200 && code < 300) {

            String finalJson = HybridRequestHelper.buildResultJson(
                    true, code, body,
                    requestId, null
            );

            saveResult(finalJson);

            HybridRequestHelper.replyAsync(
                    bridge,
                    callbackId,
                    finalJson
            );

        } else {
            String finalJson = HybridRequestHelper.buildResultJson(
                    false, code, body, requestId,
                    ErrorCodeMessage.getMessageForResponseCode(code, "http_")
            );

            saveResult(finalJson);

            HybridRequestHelper.replyAsync(
                    bridge,
                    callbackId,
                    finalJson
            );
        }
    }

    private void saveResult(String json) {
        if (context == null) return;

        if (TextUtils.isEmpty(requestId)) return;

        String key = "hybrid_web_request_" + requestId;

        context.put(key, json);
    }

    public final void onFailure(IOException e) {

        String msg = e.getMessage();

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridRequestExecutor] request failed: " + msg);

        String finalJson = HybridRequestHelper.buildResultJson(
                false,
                0,
                null,
                requestId,
                TextUtils.isEmpty(msg)
                        ? "network_error"
                        : msg
        );

        saveResult(finalJson);

        HybridRequestHelper.replyAsync(
                bridge,
                callbackId,
                finalJson
        );
    }
}
