package com.vallania.sdk.base.common.exception;

/**
 * Thrown when a URL can't be opened in the browser the browser-agent setting asks for.
 */
public final class BrowserNotSupportedException extends Exception {
    public BrowserNotSupportedException(String message) {
        super(message);
    }
}
