package com.vallania.sdk.base.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the "customData" of a flow scene's request parameters into the fields sent with the request.
 */
public abstract class CustomDataParser {

    public static Map<String, Object> parse(JSONObject customData) {
        HashMap<String, Object> fields = new HashMap<>();
        if (customData != null) {
            for (Iterator<String> keys = customData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, customData.opt(key));
            }
        }
        return fields;
    }
}
