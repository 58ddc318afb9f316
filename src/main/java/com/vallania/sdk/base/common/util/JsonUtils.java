package com.vallania.sdk.base.common.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class JsonUtils {

    /** A JSON value as a plain one: null for JSONObject.NULL. */
    public static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    // Puts every entry of the map into the JSON object, replacing values under the same key
    public static void putAll(JSONObject json, Map<?, ?> map) throws JSONException {
        if (map == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            json.put(String.valueOf(entry.getKey()), entry.getValue());
        }
    }
}
