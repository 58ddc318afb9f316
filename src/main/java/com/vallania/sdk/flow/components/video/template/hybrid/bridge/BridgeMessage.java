package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Structured wrapper for hybrid bridge messages.
 */
public final class BridgeMessage {
    public final String method;
    public final LinkedHashMap<String, String> params;

    public BridgeMessage(String method, LinkedHashMap<String, String> params) {
        this.method = method;
        this.params = params;
    }

    public static BridgeMessage parse(String raw) {
        if (TextUtils.isEmpty(raw)) return null;
        String trimmed = raw.trim();
        String scheme = "cta://";
        if (!trimmed.startsWith(scheme)) return null;
        try {
            String body = trimmed.substring(scheme.length());
            if (TextUtils.isEmpty(body)) return null;
            int q = body.indexOf('?');
            int ampIdx = body.indexOf('&');
            if (q < 0) {
                q = ampIdx;
            } else if (ampIdx >= 0) {
                q = Math.min(q, ampIdx);
            }
            String pathPart = q >= 0 ? body.substring(0, q) : body;
            String method = pathPart == null ? "" : pathPart;
            while (method.startsWith("/")) method = method.substring(1);
            while (method.endsWith("/")) method = method.substring(0, method.length() - 1);
            if (TextUtils.isEmpty(method)) return null;
            final String queryPart;
            queryPart = (q >= 0 && q + 1 < body.length()) ? body.substring(q + 1) : null;
            LinkedHashMap<String, String> params = parseQuery(queryPart);
            return new BridgeMessage(method, params);
        } catch (Exception e) {
            return null;
        }
    }

    public static LinkedHashMap<String, String> parseQuery(String queryPart) {
        LinkedHashMap<String, String> out = new LinkedHashMap();
        if (TextUtils.isEmpty(queryPart)) return out;

        try {
            // Prefixing a throwaway http URL lets Uri split and decode the pairs. The map returned
            // is never null, and empty keys are skipped.
            String dummy = "http://localhost/?" + queryPart;
            Uri uri = Uri.parse(dummy);

            Set<String> names = uri.getQueryParameterNames();
            if (names == null) return out;

            for (String key : names) {
                if (TextUtils.isEmpty(key)) continue;
                String value = uri.getQueryParameter(key);
                out.put(key, value);
            }
            return out;
        } catch (Exception ignore) {
            return out;
        }

    }
}
