package com.vallania.sdk.base.common.webview;

/**
 * How the start of an ad page's load went.
 */
public enum LoadResult {
    NORMAL(""),
    NO_WEB_VIEW("web view is null"),
    EMPTY_URL("ad page url is empty");

    public final String message;

    LoadResult(String message) {
        this.message = message;
    }
}
