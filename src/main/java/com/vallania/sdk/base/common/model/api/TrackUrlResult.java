/*
 * Holds the outcome of one tracking-url request in values fixed by the constructor. The exception
 * is code, which starts at 0 and stays mutable so it can be set after construction.
 */
package com.vallania.sdk.base.common.model.api;

/**
 * Result of one tracking-url request.
 */
public final class TrackUrlResult {
    public final boolean success;
    public final String url;
    public final String message;
    public final boolean skip;
    public final int retryCount;
    public final String type;
    public int code;

    public TrackUrlResult(boolean success, String url, String message, boolean skip, int retryCount, String type) {
        this.success = success;
        this.url = url;
        this.message = message;
        this.skip = skip;
        this.retryCount = retryCount;
        this.type = type;
    }
}
