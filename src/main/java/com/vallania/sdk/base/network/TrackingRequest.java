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
import com.vallania.sdk.base.network.volley.b;
import com.vallania.sdk.base.network.volley.d;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;
import com.vallania.sdk.base.network.volley.toolbox.m;
import com.vallania.sdk.track.api.TrackResponse;

import java.util.HashMap;
import java.util.Map;

public final class TrackingRequest extends DravivanRequest {
    public static final m httpStack = new m();
    public boolean pending;

    public TrackingRequest(Context context, BaseParameter baseParameter, TrackingListener listener) {
        super(context, baseParameter, listener);
        setShouldCache(false);
        setRetryPolicy(new d(AppSettingHolder.Holder.INSTANCE.getAppSetting().getTrackSetting().timeout));
    }

    public static void notifyError(TrackRequestHandler callback, VolleyError error) {
        try {
            callback.onErrorResponse(error);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.format("    >> [TrackingRequest] onErrorResponse callback failed: ", t));
        }
    }

    @Override
    public final Map getHeaders() {
        Map<String, String> headers = new HashMap();
        String useragent = MetaDataHolder.manager.info.userAgent;
        headers.put("User-Agent", useragent);
        return headers;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "parseNetworkResponse, statusCode = " + response.statusCode);
        final boolean success = response.statusCode >= 200 && response.statusCode < 300;
        if (success) {
            TrackResponse responseModel = new TrackResponse(response);
            b cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return new Response(responseModel, cacheEntry);
        } else {
            VolleyError error = new VolleyError("request response.statusCode = " + response.statusCode);
            return new Response(error);
        }
    }
}
