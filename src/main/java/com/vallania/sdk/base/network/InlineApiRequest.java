/*
 * Parses the response of an inline API request into an InlineResponse. The body is decoded, logged
 * and parsed, and the result carries cache metadata taken from the response headers. Any failure
 * becomes an error response instead of a thrown exception.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

public final class InlineApiRequest extends DravivanRequest<InlineResponse> {

    public InlineApiRequest(Context context,
                             CommonParameter commonParameter,
                             InlineApiListener listener) {
        super(context, commonParameter, listener);
    }

    @Override
    public Response<InlineResponse> parseNetworkResponse(NetworkResponse response) {
        InlineResponse adResponse;
        try {
            String tempData = ResponseBodyDecoder.decodeBody(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = ".concat(tempData));
            adResponse = InlineResponse.parse(tempData);
        } catch (Exception e) {
            // An HttpStatusException from decoding is passed on as is, and any other exception is
            // wrapped with code 8, so the error response always holds one exception type.
            HttpStatusException error = e instanceof HttpStatusException
                    ? (HttpStatusException) e : new HttpStatusException(e, 8);
            return Response.error(error);
        }
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(adResponse, entry);
    }
}
