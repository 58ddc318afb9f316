package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Parses a raw 2xx response body into an {@link InlineResponse}, throwing {@link
 * HttpStatusException} for non-2xx codes and {@link IOException} for an empty body.
 */
public final class InlineApiConverter implements ResponseParser {

    @Override
    public final Object parse(Response response) throws HttpStatusException, IOException {
        int code = response.code();
        // Both bounds are inclusive, so 200 and 299 pass, while 199 or 300 throw
        // HttpStatusException carrying the code.
        if (code < 200 || code > 299) {
            throw new HttpStatusException(code, ErrorCodeMessage.concat(code, "InlineApi unexpected response code "));
        }
        ResponseBody body = response.body();
        // A missing body is reported as IOException rather than a status error, so callers can
        // tell the two failures apart.
        if (body == null) {
            throw new IOException("InlineApi empty response body");
        }
        return InlineResponse.parse(body.string());
    }
}
