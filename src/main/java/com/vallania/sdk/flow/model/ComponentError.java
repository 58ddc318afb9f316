package com.vallania.sdk.flow.model;

/**
 * An error code with the message shown to the host.
 */
public class ComponentError {

    public final int errorCode;
    public final String message;
    /** Detail for the SDK's own reports, not shown to the host. */
    public String internalMessage;

    public ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static ComponentError create(int errorCode) {
        return new ComponentError(errorCode, getDefaultMessage(errorCode));
    }

    public static String getDefaultMessage(int errorCode) {
        switch (errorCode) {
            case 10100:
                return "sdk init failed, appKey is empty";
            case 10101:
                return "sdk init failed";
            default:
                return "unknown error";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getInternalMessage() {
        return internalMessage;
    }

    @Override
    public String toString() {
        return "ComponentError{code=" + errorCode + ", message=" + message + "}";
    }
}
