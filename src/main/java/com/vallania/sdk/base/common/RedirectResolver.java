package com.vallania.sdk.base.common;

import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.network.OkHttpClientHolder;
import com.vallania.sdk.okhttp3.HttpUrl;
import com.vallania.sdk.okhttp3.OkHttpClient;
import com.vallania.sdk.okhttp3.Request;
import com.vallania.sdk.okhttp3.Response;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Follows the HTTP redirects of a click URL in the background, up to maxRedirects of them and
 * within timeoutMs in all. It stops early at a URL that is not http(s) (a store or app link) or
 * whose host is one of the settings' notRedirectHosts (the store's web hosts), and hands the
 * result to the callback on the main thread.
 */
public abstract class RedirectResolver {

    public static void resolve(String url, int maxRedirects, long timeoutMs, LoadResultCallback callback) {
        TaskExecutor.execute(() -> {
            LoadResult result = follow(url, maxRedirects, timeoutMs);
            AdTaskExecutor.callbackExecutor.execute(() -> callback.onLoaded(result));
        });
    }

    public static LoadResult follow(String url, int maxRedirects, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        OkHttpClient client = OkHttpClientHolder.instance.client.newBuilder()
                .followRedirects(false).followSslRedirects(false).build();
        String current = url;
        int redirects = 0;
        while (redirects < maxRedirects && !isStop(current)) {
            long left = deadline - System.currentTimeMillis();
            String next;
            try {
                if (left <= 0) {
                    throw new java.io.InterruptedIOException("redirect timeout");
                }
                OkHttpClient timed = client.newBuilder().callTimeout(left, TimeUnit.MILLISECONDS).build();
                try (Response response = timed.newCall(new Request.Builder().url(current).build()).execute()) {
                    String location = response.isRedirect() ? response.header("Location") : null;
                    // a relative Location is resolved against the current URL; an app link stays as it is
                    HttpUrl target = TextUtils.isEmpty(location) ? null : HttpUrl.get(current).resolve(location);
                    next = target != null ? target.toString() : location;
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "RedirectResolver stopped at " + current + ": " + e);
                return new LoadResult(current, -1, false);
            }
            if (TextUtils.isEmpty(next)) {
                break;
            }
            current = next;
            redirects++;
        }
        return new LoadResult(current, redirects, false);
    }

    /** A URL that is not followed: not http(s), or on a host the settings name. */
    public static boolean isStop(String url) {
        Uri uri = Uri.parse(url);
        if (!UrlAction.isHttp(uri)) {
            return true;
        }
        List hosts = AppSettingHolder.instance.response.sdkConfig.notRedirectHosts;
        return hosts != null && uri.getHost() != null && hosts.contains(uri.getHost().toLowerCase());
    }
}
