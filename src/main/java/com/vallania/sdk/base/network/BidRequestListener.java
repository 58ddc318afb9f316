/*
 * Connects a request listener to an AttemptCallback: a success value is cast to
 * DravivanBidResponse and forwarded, and any error goes to onError.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.volley.VolleyError;

import java.io.IOException;

public final class BidRequestListener implements DravivanRequest.Listener {
    public final com.vallania.sdk.base.network.host.AttemptCallback callback;
    public BidRequestListener(com.vallania.sdk.base.network.host.AttemptCallback callback) { this.callback = callback; }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error is replaced by an IOException, so the callback always receives a non-null
        // throwable.
        Throwable t = (error != null) ? error : new IOException("DravivanBidHelper volley error");
        callback.onError(t);
    }

    @Override
    public void onSuccessResponse(Object o) {
        DravivanBidResponse data = (DravivanBidResponse) o;
        callback.onSuccess(data);
    }
}
