package com.vallania.sdk.base.common.webview;

import android.webkit.WebResourceResponse;

import com.vallania.sdk.base.common.download.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Helpers of the ad web views: the ad's files answered from the SDK's cache, and the check that
 * an ad page arrived base64-encoded.
 */
public abstract class WebViewUtils {
    static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/=\\s]+");

    public static boolean isBase64Like(String text) {
        return text != null && !text.trim().isEmpty() && BASE64.matcher(text).matches();
    }

    /** The cached file of the url, or null when it is not cached whole. */
    public static WebResourceResponse getCachedResponse(String url) {
        if (!FileCache.isCached(url)) {
            return null;
        }
        File file = FileCache.getCacheFile(url);
        try {
            String type = FileCache.getMimeType(url);
            return new WebResourceResponse(type == null || type.isEmpty() ? "application/octet-stream" : type.split(";")[0].trim(),
                    "utf-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
