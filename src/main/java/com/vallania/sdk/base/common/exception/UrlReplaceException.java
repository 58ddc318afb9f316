package com.vallania.sdk.base.common.exception;

/**
 * Thrown by a URL action that could not open a URL but knows another one to try instead.
 */
public final class UrlReplaceException extends Exception {
    public final String replacedUrl;

    public UrlReplaceException(String message, String replacedUrl) {
        super(message);
        this.replacedUrl = replacedUrl;
    }
}
