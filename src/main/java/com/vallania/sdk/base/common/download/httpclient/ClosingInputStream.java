/*
 * Wraps a response body stream so that closing it also closes the Response it came from; errors
 * from closing the response are swallowed after the stream itself is closed.
 */
package com.vallania.sdk.base.common.download.httpclient;

import com.vallania.sdk.okhttp3.Response;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: 用于关闭 response.
 */
public final class ClosingInputStream extends FilterInputStream {
    public final Response body;

    public ClosingInputStream(InputStream inputStream, Response body) {
        super(inputStream);
        this.body = body;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        try {
            body.close();
        } catch (Exception ignore) {
        }
    }
}
