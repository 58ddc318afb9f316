/*
 * Applies the result of an ad request to the shared state of an AdLoader. On error it logs the
 * message, marks the loader failed and not started, then hands the error to deliverError. On
 * success it stores the response iterator under the loader's lock and, when an entry exists,
 * passes the first AdResponse to the loader's callback.
 */
package com.vallania.sdk.base.network;

import android.os.SystemClock;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.volley.VolleyError;

public final class AdResponseListener implements DravivanRequest.Listener {
    public final AdLoader loader;

    public AdResponseListener(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        VallaniaLog.log(
                VallaniaLog.AdLogEvent.RESPONSE_RECEIVED, volleyError.getMessage());
        loader.failed = true;
        loader.started = false;
        loader.deliverError(volleyError);
    }

    @Override
    public void onSuccessResponse(Object responseObj) {
        final AdResponseIterator response = (AdResponseIterator) responseObj;

        // Locking loader.lock keeps the writes to started and pendingResponses, and the callback
        // read, consistent with other code that synchronizes on the same lock.
        synchronized (loader.lock) {
            loader.started = false;
            loader.pendingResponses = response;

            if (response.hasNext()) {
                AdResponse adResponse = null;
                // If next() throws, adResponse stays null and the callback is still invoked with
                // null.
                try {
                    adResponse = (AdResponse) loader.pendingResponses.iterator.next();
                } catch (Exception e) {
                }
                if (loader.contextRef.get() != null) {
                    SystemClock.uptimeMillis();
                }
                final AdRequestListener listener = loader.callback;
                if (listener != null) {
                    listener.onAdResponse(adResponse);
                }
            }
        }
    }
}
