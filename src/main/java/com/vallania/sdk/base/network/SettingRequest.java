/*
 * Parses the ad-type settings reply into an AdTypeSetting for the AdTypeSettingVolleyListener
 * given at construction. The body is decoded by charset, logged and parsed. An HttpStatusException
 * raised while parsing is returned as is, any other exception is wrapped with code 8, and only a
 * successful parse reads cache headers.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.AdTypeSettingVolleyListener;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

public final class SettingRequest extends DravivanRequest {

    public SettingRequest(Context context, CommonParameter param, AdTypeSettingVolleyListener listener) {
        super(context, param, listener);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        AdTypeSetting adTypeSetting;
        try {
            final String responseContent = ResponseBodyDecoder.decodeBody(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + responseContent);
            // Nothing from the request parameters feeds the parse, so the result depends only on
            // the response body.
            adTypeSetting = AdTypeSetting.parse(responseContent);
        } catch (Exception e) {
            if (e instanceof HttpStatusException) {
                return Response.error((HttpStatusException) e);
            }
            HttpStatusException networkError = new HttpStatusException(e, 8);
            return Response.error(networkError);
        }
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(adTypeSetting, cacheEntry);
    }
}
