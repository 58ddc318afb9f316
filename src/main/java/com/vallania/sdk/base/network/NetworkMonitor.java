package com.vallania.sdk.base.network;

import com.vallania.sdk.okhttp3.EventListener;

import java.lang.ref.WeakReference;

/**
 * Gives each OkHttp call a timing listener that reports to the current callback.
 */
public final class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    public volatile WeakReference<NetworkMonitorCallback> callbackRef;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public EventListener createEventListener(String url) {
        return new RequestTimingListener(url, callbackRef);
    }
}
