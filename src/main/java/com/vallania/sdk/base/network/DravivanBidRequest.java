/*
 * Turns a bidding response into a DravivanBidResponse. The body is decoded and parsed as JSON, its
 * bid_result object supplies request_id, ecpm and nurl, and cache headers from the response go
 * with the success result. A missing bid_result or any parse failure becomes an error response
 * carrying an HttpStatusException.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * 竞价请求实现，包含请求参数与响应解析逻辑。
 */
public class DravivanBidRequest extends DravivanRequest<DravivanBidResponse> {

    public DravivanBidRequest(Context context, CommonParameter parameter, Listener<DravivanBidResponse> listener) {
        super(context, parameter, listener);
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The raw bytes are logged before decoding, so the log shows the payload exactly as
            // received.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + new String(response.data));
            final String responseBody = ResponseBodyDecoder.decodeBody(response);
            final JSONObject json = new JSONObject(responseBody);
            final JSONObject bidResultObj = json.optJSONObject("bid_result");
            if (bidResultObj == null) {
                // A body without a bid_result object is treated as a failure even when the HTTP
                // status succeeded.
                HttpStatusException error = new HttpStatusException("not bid result in response", 8);
                return Response.error(error);
            }

            DravivanBidResponse bidResponse = new DravivanBidResponse();
            bidResponse.setRequestId(bidResultObj.optString("request_id"));
            // A missing or non-numeric ecpm reads as 0.0 before it is narrowed to float.
            bidResponse.setEcpm((float) bidResultObj.optDouble("ecpm", 0.0));
            bidResponse.setNurl(bidResultObj.optString("nurl"));


            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(bidResponse, cacheEntry);
        } catch (Exception e) {
            // An HttpStatusException is returned as it is; any other exception, such as a
            // JSONException from a malformed body, is wrapped with code 8.
            if (e instanceof HttpStatusException) {
                HttpStatusException error = (HttpStatusException) e;
                return Response.error(error);
            } else {
                HttpStatusException error = new HttpStatusException(e, 8);
                return Response.error(error);
            }
        }
    }


}
