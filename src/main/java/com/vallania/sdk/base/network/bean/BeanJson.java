package com.vallania.sdk.base.network.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the string arrays and event maps of the ad's JSON objects.
 */
public final class BeanJson {

    public static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    /** {"start": [urls], ...}; names that are no VAST event are left out. */
    static Map<VideoEvent, String[]> events(JSONObject json) {
        Map<VideoEvent, String[]> events = new EnumMap<>(VideoEvent.class);
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                for (VideoEvent event : VideoEvent.values()) {
                    if (event.name().equals(key)) {
                        events.put(event, strings(json.optJSONArray(key)));
                    }
                }
            }
        }
        return events;
    }
}
