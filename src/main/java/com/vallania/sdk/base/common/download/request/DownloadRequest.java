package com.vallania.sdk.base.common.download.request;

/**
 * One download of a url, from the given byte offset on.
 */
public final class DownloadRequest {
    public final String url;
    public final long offset;

    public DownloadRequest(String url, long offset) {
        this.url = url;
        this.offset = offset;
    }
}
