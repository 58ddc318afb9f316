package com.vallania.sdk.base.common.download.httpclient;

import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.OkHttpClientHolder;
import com.vallania.sdk.base.network.volley.TimeoutConfig;
import com.vallania.sdk.okhttp3.Headers;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Protocol;
import com.vallania.sdk.okhttp3.Response;
import com.vallania.sdk.okhttp3.ResponseBody;
import com.vallania.sdk.okhttp3.c0;
import com.vallania.sdk.okhttp3.d0;
import com.vallania.sdk.okhttp3.internal.d;
import com.vallania.sdk.okhttp3.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * @Description: OkHttp 实现 HttpConnection.
 */
public final class OkHttpConnection implements HttpConnection {

    public Response response;

    public final long getContentLength() {
        try {
            return Long.parseLong(response.header("Content-Length"));
        } catch (Exception e) {
            return -1L;
        }
    }

    public final void connect(DownloadRequest request) throws IOException {
        if (OkHttpClientHolder.instance == null) {
            synchronized (OkHttpClientHolder.class) {
                if (OkHttpClientHolder.instance == null) {
                    OkHttpClientHolder.instance = new OkHttpClientHolder();
                }
            }
        }
        OkHttpClient client = OkHttpClientHolder.instance.client;
        y builder = new y(client);
        AppSettingManager settingManager = AppSettingHolder.instance;
        TimeoutConfig config = settingManager.setting.getConfig().getNetworkConfig().downloadTimeout;
        builder.u = d.a(config.connectTimeout);
        builder.v = d.a(config.readTimeout);
        builder.w = d.a(config.writeTimeout);
        if (settingManager.setting.protocolMode != 1) {
            builder.a(Collections.singletonList(Protocol.HTTP_1_1));
        }
        OkHttpClient okHttpClient = new OkHttpClient(builder);
        response = c0.a(okHttpClient, new d0()
                .a(request.url)
                .a("Range", String.format(Locale.ENGLISH, "bytes=%d-", request.offset))
                .a())
                .a();
    }

    public final TreeMap<String, List<String>> getHeaders() {
        Headers headers = response.headers;
        TreeMap<String, List<String>> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int count = headers.namesAndValues.length / 2;
        for (int i = 0; i < count; i++) {
            String key = headers.namesAndValues[i * 2].toLowerCase(Locale.US);
            List<String> values = headerMap.get(key);
            if (values == null) {
                values = new ArrayList<>(2);
                headerMap.put(key, values);
            }
            values.add(headers.a(i));
        }
        return headerMap;
    }

    public final ClosingInputStream getInputStream() throws IOException {
        try {
            ResponseBody responseBody = response.body;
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

    @Override
    public final Object clone() {
        return new OkHttpConnection();
    }

}
