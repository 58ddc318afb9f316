/*
 * Adapts Volley requests onto an OkHttp client. Each call copies the request's url, headers, POST
 * body and timeout into an OkHttp request, runs it synchronously, and turns the status, headers
 * and body stream into Volley's HttpResponse.
 */
package com.vallania.sdk.base.network.volley;

import com.vallania.sdk.base.network.volley.toolbox.BaseHttpStack;
import com.vallania.sdk.base.network.volley.toolbox.HttpResponse;
import com.vallania.sdk.okhttp3.Headers;
import com.vallania.sdk.okhttp3.MediaType;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.RequestBody;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley HTTP stack that runs requests through an OkHttp client.
 */
public final class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder gives a per-call client that shares the base client's connection pool and
        // dispatcher but uses the request's own timeout for connect, read and write alike.
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        com.vallania.sdk.okhttp3.Request.Builder builder =
                new com.vallania.sdk.okhttp3.Request.Builder().url(request.getUrl());
        // additionalHeaders go in after the request's own headers, so on a duplicate name their
        // value wins.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Only POST gets a body; for any other method the builder keeps its default of GET.
        if (request.getMethod() == Request.Method.POST) {
            byte[] body = request.getBody();
            // A null body becomes an empty array so that a POST still carries a body.
            builder.post(RequestBody.create(body != null ? body : new byte[0],
                    MediaType.parse(request.getBodyContentType())));
        }
        Response response = callClient.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        ResponseBody responseBody = response.body();
        // With no body, the response is closed here and returned with its status and headers only.
        if (responseBody == null) {
            response.close();
            return new HttpResponse(response.code(), responseHeaders);
        }
        // The body stream stays open for the caller to read; a length of -1 means OkHttp does not
        // know it.
        return new HttpResponse(response.code(), responseHeaders,
                (int) responseBody.contentLength(), responseBody.byteStream());
    }

}
