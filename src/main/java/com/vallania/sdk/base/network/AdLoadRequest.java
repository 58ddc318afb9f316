/*
 * Turns the server's reply to an ad-unit settings request into an AdUnitSetting for the
 * UnitSettingVolleyListener given at construction. The body is decoded by its charset, logged, and
 * parsed together with the ad_load_type read from the request's own parameters. Failures come back
 * as error responses, not exceptions, and cache headers are read only after a successful parse.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.UnitSettingVolleyListener;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

public final class AdLoadRequest extends DravivanRequest {

    public AdLoadRequest(Context context, CommonParameter param, UnitSettingVolleyListener listener) {
        super(context, param, listener);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        AdUnitSetting adUnitSetting;
        try {
            final String responseContent = ResponseBodyDecoder.decodeBody(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "response = " + responseContent);
            // Stays -1 when there is no parameter, the body lacks ad_load_type, the value is not
            // an Integer (a Long or String is ignored), or reading the body throws.
            int adLoadType = -1;
            if (mParameter != null) {
                try {
                    final Object obj = mParameter.getBody().get("ad_load_type");
                    if (obj instanceof Integer) {
                        adLoadType = (Integer) obj;
                    }
                } catch (Exception ignore) {
                }
            }
            adUnitSetting = AdUnitSetting.parse(adLoadType, responseContent);
        } catch (Exception e) {
            if (e instanceof HttpStatusException) {
                return Response.error((HttpStatusException) e);
            }
            // Any other failure, such as a parse error, is wrapped with code 8, so every failure
            // path returns an HttpStatusException error.
            HttpStatusException networkError = new HttpStatusException(e, 8);
            return Response.error(networkError);
        }
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(adUnitSetting, cacheEntry);
    }
}
