package com.vallania.sdk.base.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.webview.LoadResult;
import com.vallania.sdk.base.network.AdResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads the page of an HTML ad.
 */
public abstract class SdkUtil {

    /** The settings' base URL of ad pages, with the ad's orientation and placement in its query. */
    public static String handleAdUrl(Context context, String baseUrl, int orientation, AdResponse adResponse) {
        return Uri.parse(baseUrl).buildUpon().appendQueryParameter("ort", String.valueOf(orientation))
                .appendQueryParameter("pid", adResponse.getAdUnitId()).build().toString();
    }

    /**
     * Starts loading the ad's page: its HTML downloaded with the ad, under pageUrl (the settings'
     * base URL of ad pages) or else its own URL; when it was not downloaded, the URL itself.
     * Returns [LoadResult, message].
     */
    public static Object[] loadWebView(WebView webView, String pageUrl, String adUrl) {
        if (webView == null) {
            return new Object[]{LoadResult.NO_WEB_VIEW, null};
        }
        if (TextUtils.isEmpty(adUrl)) {
            return new Object[]{LoadResult.EMPTY_URL, null};
        }
        try {
            if (FileCache.isCached(adUrl)) {
                String html = new String(Files.readAllBytes(FileCache.getCacheFile(adUrl).toPath()), StandardCharsets.UTF_8);
                webView.loadDataWithBaseURL(TextUtils.isEmpty(pageUrl) ? adUrl : pageUrl, html, "text/html", "utf-8", null);
                return new Object[]{LoadResult.NORMAL, null};
            }
        } catch (Exception e) {
            webView.loadUrl(adUrl);
            return new Object[]{LoadResult.NORMAL, "cached page unreadable, loading its url: " + e};
        }
        webView.loadUrl(adUrl);
        return new Object[]{LoadResult.NORMAL, null};
    }
}
