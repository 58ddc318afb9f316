/*
 * Enumerates why a hybrid template falls back to the default template, pairing each reason with a
 * numeric error code and a default message that is reported when no custom message is supplied.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * Hybrid 模板兜底原因：错误码与默认上报文案。
 */
public enum HybridError {

    HTML_EMPTY(10000, "Empty hybrid_template.html"),

    LOAD_TIMEOUT(10001, "HTML load timeout"),

    HEARTBEAT_LOST(10002, "H5 JSBridge heartbeat failure"),

    RENDER_ERROR(10003, "WebView render error"),

    H5_ERROR(10004, "H5 onHybridError");

    public final int errorCode;

    public final String errorMessage;

    HybridError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
