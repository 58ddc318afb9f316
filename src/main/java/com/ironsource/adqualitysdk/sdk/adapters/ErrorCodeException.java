/*
 * Unchecked exception that carries an integer error code along with its message and cause.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

public final class ErrorCodeException extends RuntimeException {
    public final int code;

    public ErrorCodeException(int code, String detailMessage, Exception cause) {
        super(detailMessage, cause);
        this.code = code;
    }
}
