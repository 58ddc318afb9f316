/*
 * Downloads an ad's template style JSON and parses it into a StyleConfig, caching each result by
 * its url in a process-wide map so later ads naming the same url skip the network. On a miss it
 * makes a blocking OkHttp call, so load must run off the main thread. A non-success reply or a
 * missing body throws IOException, and unparsable JSON throws from JSONObject. In both cases
 * nothing is cached, so the next call for that url fetches again.
 */
package com.vallania.sdk.flow.components.video.template.style;

import android.text.TextUtils;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.OkHttpClientHolder;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the template style an ad names by url, once per url, before the ad shows. Runs on the
 * show preload thread.
 */
public final class TemplateStyleLoader {
    public static final TemplateStyleLoader INSTANCE = new TemplateStyleLoader();

    final ConcurrentHashMap<String, StyleConfig> loaded = new ConcurrentHashMap<>();

    /** Null for an ad without a template style. */
    public StyleConfig load(AdResponse adResponse) throws Exception {
        String url = adResponse.getTemplateStyleUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StyleConfig style = loaded.get(url);
        if (style == null) {
            OkHttpClient client = OkHttpClientHolder.instance.client;
            // try-with-resources closes the response, which releases its connection whether
            // parsing succeeds or throws.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("template style " + url + ": http " + response.code());
                }
                style = new StyleConfig(new JSONObject(response.body().string()));
            }
            loaded.put(url, style);
        }
        return style;
    }
}
