/*
 * Describes a tracking hit with no caching, no retries, a read timeout from the app settings, and
 * a User-Agent header taken from the device info. Any 2xx status becomes a TrackResponse, and
 * anything else becomes a VolleyError whose message carries the status code. The shared static
 * HurlStack lets TrackingTask execute such a request itself, and notifyError keeps failures inside
 * the error callback from reaching the caller.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.TrackRequestHandler;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.paramter.BaseParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.DefaultRetryPolicy;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.base.network.volley.toolbox.HurlStack;
import com.vallania.sdk.track.api.TrackResponse;

import java.util.HashMap;
import java.util.Map;

public final class TrackingRequest extends DravivanRequest {
    public static final HurlStack httpStack = new HurlStack();
    /**
     * False, the default, gives NORMAL priority; true gives HIGH.
     */
    public boolean highPriority;

    public TrackingRequest(Context context, BaseParameter baseParameter, TrackingListener listener) {
        super(context, baseParameter, listener);
        setShouldCache(false);
        // Zero retries and a backoff multiplier of 1, so a slow tracking hit fails after one
        // timeout; the settings value is truncated to int.
        setRetryPolicy(new DefaultRetryPolicy((int) AppSettingHolder.instance.response.trackTimeout.readTimeout, 0, 1f));
    }

    /**
     * Catches every Throwable from the handler and only logs it, so a failing callback never
     * propagates to the caller.
     */
    public static void notifyError(TrackRequestHandler callback, VolleyError error) {
        try {
            callback.onErrorResponse(error);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [TrackingRequest] onErrorResponse callback failed: ", t));
        }
    }

    @Override
    public Priority getPriority() {
        return highPriority ? Priority.HIGH : Priority.NORMAL;
    }

    @Override
    public final Map getHeaders() {
        Map<String, String> headers = new HashMap();
        String useragent = MetaDataHolder.manager.deviceInfo.userAgent;
        headers.put("User-Agent", useragent);
        return headers;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "parseNetworkResponse, statusCode = " + response.statusCode);
        // For example, 204 counts as success, while 304 or 500 produce an error.
        final boolean success = response.statusCode >= 200 && response.statusCode < 300;
        if (success) {
            TrackResponse responseModel = new TrackResponse(response);
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(responseModel, cacheEntry);
        } else {
            VolleyError error = new VolleyError("request response.statusCode = " + response.statusCode);
            return Response.error(error);
        }
    }
}
