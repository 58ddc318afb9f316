/*
 * Sends one tracking hit to a URL as a runnable task and reports the outcome to a
 * TrackRequestHandler. A TrackingRequest with no listener serves only as the request description
 * passed to the shared HurlStack. A 2xx status yields a TrackResponse; another status yields a
 * VolleyError wrapping an empty-bodied NetworkResponse with the response headers; a thrown failure
 * yields a VolleyError wrapping it. A rejected task is reported as an error too.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.TrackRequestHandler;
import com.vallania.sdk.base.common.executor.RejectableRunnable;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.BaseParameter;
import com.vallania.sdk.base.network.volley.Header;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.base.network.volley.toolbox.HttpResponse;
import com.vallania.sdk.track.api.TrackResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class TrackingTask implements RejectableRunnable {

    public final TrackRequestHandler callback;
    public final Context context;
    public final String url;

    public TrackingTask(TrackRequestHandler callback, Context context, String url) {
        this.callback = callback;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpResponse httpResponse = null;
        try {
            BaseParameter parameter = new BaseParameter(0, url);
            // No listener is attached; results reach the handler only through the calls below.
            TrackingRequest request = new TrackingRequest(context, parameter, null);
            // No extra headers are sent; the same variable is later reused for the error
            // response's headers.
            Map headers = Collections.EMPTY_MAP;
            httpResponse = TrackingRequest.httpStack.executeRequest(request, headers);
            int statusCode = httpResponse.getStatusCode();
            boolean success = statusCode >= 200 && statusCode < 300;
            if (success) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> track onSuccessResponse");
                TrackResponse trackResponse = new TrackResponse(statusCode);
                // A throwing success callback is only logged, so it cannot fall into the outer
                // catch and trigger an error report for a hit that succeeded.
                try {
                    callback.onSuccessResponse(trackResponse);
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [TrackingRequest] onSuccessResponse callback failed: " + t);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> track onErrorResponse error = status " + statusCode);
                byte[] emptyBody = new byte[0];
                List headerList = Collections.unmodifiableList(httpResponse.getHeaders());
                if (headerList != null && !headerList.isEmpty()) {
                    // header names are matched case-insensitively
                    TreeMap<String, String> sortedHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    headers = sortedHeaders;
                    for (Header header : (List<Header>) headerList) {
                        if (header != null && !TextUtils.isEmpty(header.getName())) {
                            String value = header.getValue();
                            // Headers with a null value or a blank name are dropped, and for a
                            // repeated name the last value wins.
                            if (value == null) {
                                continue;
                            }
                            sortedHeaders.put(header.getName(), value);
                        }
                    }
                }
                // When the server sent no headers, the error response carries the empty map set
                // above.
                NetworkResponse networkResponse = new NetworkResponse(statusCode, emptyBody, headers, false);
                TrackingRequest.notifyError(callback, new VolleyError(networkResponse));
            }
        } catch (Throwable t) {
            // Connection and I/O failures, and anything else thrown above, become a VolleyError
            // wrapping the Throwable.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TrackingRequest Hurl direct failed for url: " + url, t);
            TrackingRequest.notifyError(callback, new VolleyError(t));
        } finally {
            // Runs even after a failure so the response stream is closed; a null response means no
            // response was obtained.
            closeContent(httpResponse);
        }
    }

    private static void closeContent(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return;
        }
        InputStream content = httpResponse.getContent();
        if (content != null) {
            try {
                content.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
        }
    }

    @Override
    public final void onRejected() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> track onErrorResponse error = threadPool rejected");
        VolleyError error = new VolleyError("threadPool rejected");
        TrackingRequest.notifyError(callback, error);
    }
}
