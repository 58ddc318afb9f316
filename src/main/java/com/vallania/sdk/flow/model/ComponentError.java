/*
 * Pairs a numeric error code with a message for the host and an optional internal detail.
 * getDefaultMessage maps codes to default messages. The factories decide whether the message is
 * the default (create, createCustomInternalMsg) or supplied by the caller (createCustomMsg).
 * errorCode and message are final, while internalMessage can be set after construction.
 */
package com.vallania.sdk.flow.model;

/**
 * An error code with the message shown to the host.
 */
public class ComponentError {

    public final int errorCode;
    public final String message;
    /** Detail for the SDK's own reports, not shown to the host. */
    public String internalMessage;

    /**
     * message is stored as given; a null passed here makes getMessage return null.
     */
    public ComponentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * Behaves like create(errorCode) and looks up the default message for the code.
     */
    public ComponentError(int errorCode) {
        this(errorCode, getDefaultMessage(errorCode));
    }

    public static ComponentError create(int errorCode) {
        return new ComponentError(errorCode, getDefaultMessage(errorCode));
    }

    /** The default message, with a detail for the SDK's own reports. */
    public static ComponentError createCustomInternalMsg(int errorCode, String internalMessage) {
        // Starts from the default message, so the result differs from create only in its internal
        // detail.
        ComponentError error = create(errorCode);
        error.internalMessage = internalMessage;
        return error;
    }

    /** A message of its own in place of the default one. */
    public static ComponentError createCustomMsg(int errorCode, String message) {
        return new ComponentError(errorCode, message);
    }

    /**
     * The listed codes' messages name their stage: 101xx init, 201xx load, 301xx show. Any other
     * code falls to the default branch, where 40000 through 40008 inclusive give "render failed".
     * For example, 40005 gives "render failed" and 40009 gives "unknown error".
     */
    public static String getDefaultMessage(int errorCode) {
        switch (errorCode) {
            case 10100:
                return "sdk init failed, appKey is empty";
            case 10101:
                return "sdk init failed";
            case 20102:
                return "load failed, a load is in progress";
            case 20104:
                return "load failed, server error";
            case 20105:
                return "load failed no ad fill";
            case 20106:
                return "load failed, internal error";
            case 20107:
                return "load failed, placement not found or inactive";
            case 20108:
                return "load failed, network error";
            case 20109:
                return "load failed, inside the load interval";
            case 20110:
                return "load failed, device is blocked";
            case 20113:
                return "load failed, task rejected";
            case 20114:
                return "load failed time out";
            case 20115:
                return "load failed, ad response not parsable";
            case 30100:
                return "show failed, an ad is showing";
            case 30101:
                return "No ad available";
            case 30102:
                return "show failed, internal error";
            case 30106:
                return "show failed, ad response is null";
            case 30107:
                return "show failed, video error";
            case 30108:
                return "show failed, sdk not initialized";
            case 30111:
                return "show failed, media view is missing";
            case 30112:
                return "show failed, unit id does not match";
            case 30113:
                return "show failed, ids are null";
            case 30114:
                return "show failed, the bid's ad is not ready";
            default:
                return errorCode >= 40000 && errorCode <= 40008 ? "render failed" : "unknown error";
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
        // internalMessage is left out of this string.
        return "ComponentError{code=" + errorCode + ", message=" + message + "}";
    }
}
