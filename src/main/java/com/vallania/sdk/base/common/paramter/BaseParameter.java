/*
 * Collects a request's query fields and JSON body in insertion order, then turns them into a final
 * url and a body string.
 */
package com.vallania.sdk.base.common.paramter;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request parameters: HTTP method (0 GET, 1 POST), url with query fields and a JSON body.
 * Subclasses add their common fields in {@link #prepareCommon()}, which the constructor calls.
 */
public class BaseParameter {
    private final int method;
    private final String url;
    private final Map<String, Object> query = new LinkedHashMap<>();
    private final Map<String, Object> body = new LinkedHashMap<>();

    public BaseParameter(int method, String url) {
        this.method = method;
        this.url = url;
        // This class's field initializers have already run, so query and body exist here. A
        // subclass's own field initializers have not yet run when its prepareCommon is called.
        prepareCommon();
    }

    public void prepareCommon() {
    }

    public void addQuery(String key, Object value) {
        query.put(key, value);
    }

    public void addBody(String key, Object value) {
        body.put(key, value);
    }

    public void addBody(Map<String, Object> values) {
        body.putAll(values);
    }

    public Map<String, Object> getQuery() {
        return query;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public int getMethod() {
        return method;
    }

    public String getFullUrl() {
        if (query.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> e : query.entrySet()) {
            sb.append(separator).append(Uri.encode(e.getKey())).append('=')
                    .append(Uri.encode(String.valueOf(e.getValue())));
            separator = '&';
        }
        return sb.toString();
    }

    public String getStringBody() {
        // The body map is written as one JSON object. Calling addBody again with an existing key
        // replaces that key's value.
        return new JSONObject(body).toString();
    }
}
