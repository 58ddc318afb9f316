/*
 * Completes a network request made on behalf of the page. Each outcome (a 2xx response, any other
 * HTTP status, or an IOException) becomes one result JSON. That JSON is stored in the component
 * context and then sent to the page callback. A failure with no status uses code 0 and the
 * exception message, or "network_error" when the message is empty.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.okhttp3.Call;
import com.vallania.sdk.okhttp3.Callback;
import com.vallania.sdk.okhttp3.Response;

import java.io.IOException;

public final class HybridRequestExecutor implements Callback {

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


    @Override
    public void onResponse(Call call, Response response) {

        int code = response.code();

        // The body is read before branching, so error responses still carry it to the page.
        String body = HybridPageRequests.readBody(response);

        if (code >= 200 && code < 300) {

            String finalJson = HybridPageRequests.buildResultJson(
                    true, code, body,
                    requestId, null
            );

            // The result is stored before the reply to the page is issued.
            saveResult(finalJson);

            HybridPageRequests.replyAsync(
                    bridge,
                    callbackId,
                    finalJson
            );

        } else {
            // Non-2xx responses are reported as failures, with an error text built from the status
            // and the "http_" prefix.
            String finalJson = HybridPageRequests.buildResultJson(
                    false, code, body, requestId,
                    ErrorCodeMessage.concat(code, "http_")
            );

            saveResult(finalJson);

            HybridPageRequests.replyAsync(
                    bridge,
                    callbackId,
                    finalJson
            );
        }
    }

    private void saveResult(String json) {
        if (context == null) return;

        if (TextUtils.isEmpty(requestId)) return;

        // For requestId "r1" the key is "hybrid_web_request_r1". Nothing is stored without a
        // context or a non-empty requestId.
        String key = "hybrid_web_request_" + requestId;

        context.put(key, json);
    }

    @Override
    public void onFailure(Call call, IOException e) {

        String msg = e.getMessage();

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridRequestExecutor] request failed: " + msg);

        String finalJson = HybridPageRequests.buildResultJson(
                false,
                0,
                null,
                requestId,
                TextUtils.isEmpty(msg)
                        ? "network_error"
                        : msg
        );

        saveResult(finalJson);

        HybridPageRequests.replyAsync(
                bridge,
                callbackId,
                finalJson
        );
    }
}
