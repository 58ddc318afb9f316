/*
 * Turns an OkHttp bid response into a DravivanBidResponse. A status outside 200–299, a null body
 * or a missing bid_result object is thrown as an error; otherwise request_id, ecpm and nurl are
 * copied from bid_result.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BidResponseParser implements ResponseParser {
    /**
     * 解析竞价响应，返回 DravivanBidResponse。
     */
    @Override
    public Object parse(Response resp) throws HttpStatusException, IOException, JSONException {
        int code = resp.code();

        if (code < 200 || code > 299) {
            throw new HttpStatusException(
                    code,
                    LogMessages.concat(code, "DravivanBidHelper unexpected response code ")
            );
        }

        ResponseBody body = resp.body();
        if (body == null) {
            throw new IOException("DravivanBidHelper empty response body");
        }

        // Reads the whole body as text; text that is not a JSON object throws JSONException to the
        // caller.
        JSONObject json = new JSONObject(body.string());
        // 竞价成功读取 bid_result；缺失视为错误
        JSONObject bidJson = json.optJSONObject("bid_result");
        if (bidJson == null) {
            throw new HttpStatusException("not bid result in response", HttpStatusException.UNSPECIFIED);
        }

        DravivanBidResponse response = new DravivanBidResponse();
        // optString yields an empty string when request_id or nurl is missing.
        response.setRequestId(bidJson.optString("request_id"));
        // A missing ecpm becomes 0; the double is narrowed to float.
        response.setEcpm((float) bidJson.optDouble("ecpm", 0));
        response.setNurl(bidJson.optString("nurl"));
        return response;
    }
}
