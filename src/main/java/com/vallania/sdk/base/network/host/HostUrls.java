package com.vallania.sdk.base.network.host;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Host strings: a host is a base url such as "https://api.example.com", without a trailing slash.
 */
public abstract class HostUrls {

    public static String join(String host, String path) {
        return normalizeHost(host) + path;
    }

    /** Splits a list of hosts separated by commas, semicolons or spaces. */
    public static List<String> parseHosts(String raw) {
        List<String> hosts = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return hosts;
        }
        for (String part : raw.split("[,;\\s]+")) {
            String host = normalizeHost(part);
            if (!TextUtils.isEmpty(host) && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    /** Trims, drops trailing slashes and adds https:// when no scheme is given; empty input gives "". */
    public static String normalizeHost(String host) {
        if (host == null) {
            return "";
        }
        String h = host.trim();
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        if (h.isEmpty() || h.contains("://")) {
            return h;
        }
        return "https://" + h;
    }
}
