package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.OkHttpClient;

/**
 * The OkHttp client that downloads share (its pools); each download derives its own timeouts.
 */
public final class OkHttpClientHolder {
    public static volatile OkHttpClientHolder instance = new OkHttpClientHolder();

    public final OkHttpClient client = new OkHttpClient();
}
