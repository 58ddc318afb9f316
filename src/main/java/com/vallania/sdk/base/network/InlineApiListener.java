/*
 * Forwards queue results to an AttemptCallback: the response is cast to InlineResponse for
 * onSuccess, and errors go to onError.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.volley.VolleyError;

import java.io.IOException;

/**
 * Listener：委托给 AttemptCallback
 */
public final class InlineApiListener implements DravivanRequest.Listener {
    public final AttemptCallback callback;

    public InlineApiListener(AttemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error becomes an IOException so that onError always receives a Throwable.
        Throwable t = (error != null) ? error : new IOException("InlineApi volley error");
        callback.onError(t);
    }

    @Override
    public void onSuccessResponse(Object responseObj) {
        final InlineResponse response = (InlineResponse) responseObj;
        callback.onSuccess(response);
    }
}
