package com.vallania.sdk.base.network.volley;

import org.json.JSONObject;

/**
 * Connect, read and write timeouts of one kind of request, in milliseconds.
 */
public class TimeoutPolicy {
    public final long connectTimeout;
    public final long readTimeout;
    public final long writeTimeout;

    public TimeoutPolicy(long connectTimeout, long readTimeout, long writeTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    /** A null object gives the 30 s defaults. */
    public static TimeoutPolicy fromJson(JSONObject json) {
        if (json == null) {
            return new TimeoutPolicy(30000L, 30000L, 30000L);
        }
        return new TimeoutPolicy(json.optLong("connectTimeout", 30000L),
                json.optLong("readTimeout", 30000L), json.optLong("writeTimeout", 30000L));
    }
}
