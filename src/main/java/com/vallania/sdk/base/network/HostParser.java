/*
 * Volley-style request that turns a raw ad-load response into an AdResponseIterator with the
 * streaming AdResponseParser and hands it to its listener. parseNetworkResponse returns either a
 * success carrying the iterator or an error wrapping an HttpStatusException. deliverResponse then
 * forwards a success unless the request was canceled. Its checks follow the streaming branch of
 * AdLoader.parseResponse.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.util.JsonReader;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.campaign.CampaignInfo;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public final class HostParser extends DravivanRequest {
    public final AdType adConfig;
    public final String requestId;
    /**
     * Kept here as well as in the superclass so that deliverResponse can call it directly.
     */
    public  final DravivanRequest.Listener listener;

    public HostParser(
            CommonParameter requestParameters,
            AdType adConfig,
            Context context,
            String requestId,
            DravivanRequest.Listener listener
    ) {


        super(context, requestParameters, listener);
        this.listener=listener;
        this.adConfig = adConfig;
        this.requestId = requestId;

        // Responses are not cached.
        setShouldCache(false);
    }

    @Override
    public void deliverResponse(Object o1) {
        AdResponseIterator response = (AdResponseIterator) o1;
        // A canceled request drops the result without notifying the listener.
        if (!isCanceled()) {
            listener.onSuccessResponse(response);
        }
    }

    @Override
    public Response parseNetworkResponse(NetworkResponse response) {
        // A missing response is treated as no fill with no HTTP status.
        if (response == null) {
            return Response.error(new HttpStatusException(HttpStatusException.NO_FILL, (CampaignInfo) null));
        }

        if (response.statusCode == 204) {
            // http status = 204, 没有广告
            return Response.error(new HttpStatusException(response));
        }

        try {
            // An empty body is reported like a 204: NO_FILL carrying the response's status code.
            if(response.data == null || response.data.length == 0) {
                return Response.error(new HttpStatusException(response));
            }


            String charsetName = HttpHeaderParser.parseCharset(response.headers);
            // 创建 ByteArrayInputStream
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.data);
            // Charset.forName throws for an unknown or malformed name; the generic catch below
            // turns that into BAD_BODY.
            java.nio.charset.Charset charset = java.nio.charset.Charset.forName(charsetName);
            // 创建 InputStreamReader，指定字符编码
            InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, charset);
            JsonReader reader = new JsonReader(inputStreamReader);

            AdResponseData data;
            try {
                data = AdResponseParser.parse(reader, adConfig.value, requestId);
            } finally {
                // Closed in finally, so the reader is released even when parsing throws.
                reader.close();
            }
            if (data.code == 1008) {
                return Response.error(new HttpStatusException(HttpStatusException.TOO_SHORT, (CampaignInfo) null));
            }
            if (data.status == 1) {
                return Response.error(new HttpStatusException(HttpStatusException.BLACK_DEVICE, (CampaignInfo) null));
            }
            if (!data.success) {
                // parseNetworkError is inherited from DravivanRequest and builds the error from
                // the server message.
                return Response.error(parseNetworkError(data.message));
            }

            // ✅ 成功逻辑
            AdResponseIterator iterator = new AdResponseIterator(data.requestId, data.adResponses);
            // The cache entry is parsed from the headers even though the constructor turns caching
            // off.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(iterator, cacheEntry);

        } catch (HttpStatusException e) {
            return Response.error(e);
        } catch (Exception e) {
            return Response.error(new HttpStatusException(e, HttpStatusException.BAD_BODY));
        }
    }


}
