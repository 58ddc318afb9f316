/*
 * Passes the outcome of a queued ad request to a HostAttempt, so that one host attempt learns
 * whether its request succeeded or failed.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.host.HostAttempt;
import com.vallania.sdk.base.network.volley.VolleyError;

import java.io.IOException;

public final class AdLoaderListener implements DravivanRequest.Listener {
    public final HostAttempt adCallback;

    public AdLoaderListener(HostAttempt adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 失败直接透出
        Throwable t = (error != null) ? error : new IOException("AdLoader volley error");
        adCallback.onError(t);
    }



    @Override
    public void onSuccessResponse(Object responseObj) {
        // The cast expects an AdResponseIterator; any other result type throws ClassCastException
        // here.
        final AdResponseIterator iterator = (AdResponseIterator) responseObj;
        // 成功
        adCallback.onSuccess(iterator);
    }
}
