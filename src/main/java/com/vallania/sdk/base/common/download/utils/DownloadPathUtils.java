package com.vallania.sdk.base.common.download.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.util.HashUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Where a downloaded url is kept: a directory per host and a name per path.
 */
public final class DownloadPathUtils {

    /** {"path": "<host>/", "name": "<last path segment>_<hash of the url>"}; the name is null for a url without a path. */
    public static HashMap<String, String> parseNameAndPath(String url) {
        HashMap<String, String> result = new HashMap<>();
        Uri uri = Uri.parse(url);
        String segment = uri.getLastPathSegment();
        String host = uri.getHost();
        result.put("path", TextUtils.isEmpty(host) ? "" : host.replaceAll("[^A-Za-z0-9.-]", "_") + File.separator);
        result.put("name", TextUtils.isEmpty(segment) ? null
                : segment.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + HashUtil.hash(url));
        return result;
    }

    /** Records that a cached directory or file was used now. */
    public static void markUsed(File file) {
        if (file != null && file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.setLastModified(System.currentTimeMillis());
        }
    }
}
