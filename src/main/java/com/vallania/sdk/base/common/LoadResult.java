package com.vallania.sdk.base.common;

/**
 * Where the redirects of a click URL ended: the URL, and the number of redirects followed to it,
 * or -1 when a request failed (url is then the last URL reached). inWebView tells a resolution
 * that ran in a web view; RedirectResolver follows HTTP redirects only.
 */
public final class LoadResult {
    public final String url;
    public final int status;
    public final boolean inWebView;

    public LoadResult(String url, int status, boolean inWebView) {
        this.url = url;
        this.status = status;
        this.inWebView = inWebView;
    }

    @Override
    public String toString() {
        return "LoadResult{url='" + url + "', status=" + status + ", inWebView=" + inWebView + '}';
    }
}
