package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.volley.TimeoutPolicy;

/**
 * Timeouts (ms) of one OkHttp-direct request.
 */
public final class NetworkClient {
    public final long connectTimeout;
    public final long readTimeout;
    public final long writeTimeout;

    public NetworkClient(long connectTimeout, long readTimeout, long writeTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    public static NetworkClient create(TimeoutPolicy policy) {
        return policy == null ? null
                : new NetworkClient(policy.connectTimeout, policy.readTimeout, policy.writeTimeout);
    }
}
