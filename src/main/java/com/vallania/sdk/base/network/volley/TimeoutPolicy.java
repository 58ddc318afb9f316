package com.vallania.sdk.base.network.volley;

import org.json.JSONException;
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

    /** The policy as {"connectTimeout", "readTimeout", "writeTimeout"}; null for none. */
    public static String toJsonString(TimeoutPolicy policy) {
        if (policy == null) {
            return null;
        }
        try {
            return new JSONObject().put("connectTimeout", policy.connectTimeout)
                    .put("readTimeout", policy.readTimeout).put("writeTimeout", policy.writeTimeout).toString();
        } catch (JSONException e) {
            return null;
        }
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
