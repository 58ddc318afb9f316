/*
 * Runs one ranged download request over OkHttp and exposes its response. connect must run first:
 * it derives a client with the download timeouts, sends the request with a Range header taken from
 * the request offset and stores the Response in response, which every other method reads. clone
 * hands out a fresh, unconnected instance, so each copy has to connect on its own.
 */
package com.vallania.sdk.base.common.download.httpclient;

import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.OkHttpClientHolder;
import com.vallania.sdk.base.network.volley.TimeoutPolicy;
import com.vallania.sdk.okhttp3.Headers;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Protocol;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * @Description: OkHttp 实现 HttpConnection.
 */
public final class OkHttpConnection implements HttpConnection {

    public Response response;

    /**
     * Returns -1 for a missing or unparseable header, or when there is no response yet; when the
     * server honors the Range header this is the length of the remaining part, not of the whole
     * file.
     */
    public final long getContentLength() {
        try {
            return Long.parseLong(response.header("Content-Length"));
        } catch (Exception e) {
            return -1L;
        }
    }

    public final void connect(DownloadRequest request) throws IOException {
        // Double-checked lazy creation of the shared client holder.
        if (OkHttpClientHolder.instance == null) {
            synchronized (OkHttpClientHolder.class) {
                if (OkHttpClientHolder.instance == null) {
                    OkHttpClientHolder.instance = new OkHttpClientHolder();
                }
            }
        }
        OkHttpClient client = OkHttpClientHolder.instance.client;
        // newBuilder derives a separate client, so the timeouts and protocol set here leave the
        // shared client unchanged.
        OkHttpClient.Builder builder = client.newBuilder();
        AppSettingManager settingManager = AppSettingHolder.instance;
        TimeoutPolicy config = settingManager.response.downloadTimeout;
        builder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS);
        // Any protocolMode other than 1 restricts the call to HTTP/1.1; with 1 the base client's
        // protocol list stays.
        if (settingManager.response.protocolMode != 1) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        OkHttpClient okHttpClient = builder.build();
        // "bytes=N-" asks for everything from offset N to the end, so offset 0 gives bytes=0- and
        // the whole file; Locale.ENGLISH keeps the digits ASCII, and execute blocks the calling
        // thread.
        response = okHttpClient.newCall(new Request.Builder()
                .url(request.url)
                .header("Range", String.format(Locale.ENGLISH, "bytes=%d-", request.offset))
                .build())
                .execute();
    }

    /**
     * Keys are lowercased and the map also compares case-insensitively; repeated names gather into
     * one list in arrival order, e.g. two Set-Cookie headers become one key with two values.
     */
    public final TreeMap<String, List<String>> getHeaders() {
        Headers headers = response.headers();
        TreeMap<String, List<String>> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int count = headers.size();
        for (int i = 0; i < count; i++) {
            String key = headers.name(i).toLowerCase(Locale.US);
            List<String> values = headerMap.get(key);
            if (values == null) {
                values = new ArrayList<>(2);
                headerMap.put(key, values);
            }
            values.add(headers.value(i));
        }
        return headerMap;
    }

    /**
     * A null body and any other failure are both rethrown as IOException.
     */
    public final ClosingInputStream getInputStream() throws IOException {
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                return new ClosingInputStream(responseBody.source().inputStream(), response);
            }else {
                throw new IOException("getInputStream error, body is empty");
            }
        }catch (Exception e){
            throw new IOException("getInputStream error, "+e);
        }

    }

    public final String getETag() {
        return response.header("ETag");
    }

    /**
     * Does not copy response; the clone starts unconnected.
     */
    @Override
    public final Object clone() {
        return new OkHttpConnection();
    }

}
