/*
 * Base class for JSON requests on the Volley-style queue, built from a BaseParameter that supplies
 * the method, URL and body. The constructor wraps the caller's Listener so that a success reaches
 * onSuccessResponse and an error reaches onErrorResponse. It also sets a retry policy from the
 * settings and logs the URL and body.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.BaseParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.toolbox.JsonRequest;

/**
 * Base Dravivan request.
 *
 */
public abstract class DravivanRequest<T> extends JsonRequest {

    protected final Context mContext;
    protected final BaseParameter mParameter;

    public DravivanRequest(final Context context,
                          final BaseParameter parameter,
                          final Listener<T> listener) {
        // The caller's listener doubles as the error listener because Listener extends
        // Response.ErrorListener; the success wrapper skips a null listener.
        super(parameter.getMethod(), parameter.getFullUrl(), parameter.getStringBody(),
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        final Listener listener1 = listener;
                        if (listener1 != null) {
                            listener1.onSuccessResponse(response);
                        }
                    }
                },
                listener);

        // The timeout is the configured readTimeout cast to int, with 0 retries and a backoff
        // multiplier of 1, so each request is sent only once.
        setRetryPolicy(new com.vallania.sdk.base.network.volley.DefaultRetryPolicy(
                (int) AppSettingHolder.instance.response.apiTimeout.readTimeout, 0, 1f));

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "full url = " + parameter.getFullUrl());
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "body = " + parameter.getStringBody());

        mContext = context;
        mParameter = parameter;
    }

    /**
     * Maps a server message to an exception: the exact text for an inactive placement gets code 3,
     * and anything else gets code 8 with the message; a null message makes the switch throw
     * NullPointerException.
     */
    public HttpStatusException parseNetworkError(String message) {
        switch (message) {
            case "placement not found or inactive":
                return new HttpStatusException(3, (com.vallania.sdk.base.common.campaign.CampaignInfo) null);
            default:
                return new HttpStatusException(message, 8);
        }
    }

    public interface Listener<T> extends Response.ErrorListener {

        void onSuccessResponse(T response);

        @Override
        void onErrorResponse(VolleyError volleyError);
    }
}
