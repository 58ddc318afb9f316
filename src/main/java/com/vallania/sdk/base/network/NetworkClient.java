package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.volley.TimeoutPolicy;

/**
 * Timeouts (ms) of one OkHttp-direct request, taken from a setting's timeout policy.
 */
public final class NetworkClient extends TimeoutPolicy {

    public NetworkClient(long connectTimeout, long readTimeout, long writeTimeout) {
        super(connectTimeout, readTimeout, writeTimeout);
    }

    public static NetworkClient create(TimeoutPolicy policy) {
        return policy == null ? null
                : new NetworkClient(policy.connectTimeout, policy.readTimeout, policy.writeTimeout);
    }
}
