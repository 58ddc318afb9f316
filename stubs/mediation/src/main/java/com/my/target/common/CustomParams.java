package com.my.target.common;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the myTarget SDK's custom parameters (not served by Maven Central): called members only. */
public class CustomParams {
    public final Map<String, String> params = new HashMap<>();

    public void setCustomParam(String key, String value) {
        params.put(key, value);
    }
}
