/*
 * Volley request for a track batch: it sets a single-attempt timeout from settings and turns the
 * raw network response into a TrackResponse, mapping failures to error results.
 */
package com.vallania.sdk.track.api;

import android.content.Context;

import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.HttpStatusException;
import com.vallania.sdk.base.network.DravivanRequest;
import com.vallania.sdk.base.network.volley.DefaultRetryPolicy;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

public final class TrackRequest extends DravivanRequest {
    public TrackRequest(Context context, CommonParameter commonParameter, DravivanRequest.Listener listener) {
        super(context, commonParameter, listener);
        // Timeout in milliseconds comes from trackTimeout.readTimeout, truncated to int; 0 retries
        // and backoff multiplier 1 mean one attempt only.
        setRetryPolicy(new DefaultRetryPolicy(
                (int) AppSettingHolder.instance.response.trackTimeout.readTimeout, 0, 1f));
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        TrackResponse trackResponse;
        try {
            trackResponse = new TrackResponse(response);
        } catch (Exception e) {
            // An HttpStatusException is passed through as it is; any other exception is wrapped
            // with code 8, so error results carry an HttpStatusException.
            if (e instanceof HttpStatusException) {
                HttpStatusException errorType = (HttpStatusException) e;
                Response result = Response.error(errorType);
                return result;
            }
            HttpStatusException networkError = new HttpStatusException(e, 8);
            Response result = Response.error(networkError);
            return result;
        }
        // Success results carry the cache entry parsed from the response headers.
        com.vallania.sdk.base.network.volley.Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
        Response result = Response.success(trackResponse, cache);
        return result;
    }
}
