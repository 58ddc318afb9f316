/*
 * Routes the embedded browser's WebViewClient callbacks back to its Template1210Layer. History and
 * page-finished events refresh the back/forward enablement. Links with non-web schemes are
 * swallowed instead of loaded. Main-frame load failures switch the layer to its error view, and a
 * lost render process is handed to the layer's teardown. The layer is held weakly, so callbacks
 * that need it first check it still exists and skip that work once it is gone.
 */
package com.vallania.sdk.flow.components.video.template;

import com.vallania.sdk.base.common.LogMessages;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.BaseWebViewClient;

import java.lang.ref.WeakReference;

public final class EmbeddedWebViewClient extends BaseWebViewClient {
        /**
         * The reference is weak, so this client, which the WebView holds, does not keep the layer
         * reachable; get() may return null at any callback.
         */
        public final WeakReference<Template1210Layer> hostRef;

        public EmbeddedWebViewClient(@NonNull Template1210Layer host) {
            this.hostRef = new WeakReference<>(host);
        }

        public static boolean isNavigableUrl(@Nullable String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            final String lower = url.toLowerCase();
            return lower.startsWith("http://")
                    || lower.startsWith("https://")
                    || lower.startsWith("about:");
        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Errors from the button refresh are swallowed so this callback never throws into the
            // WebView.
            try {
                final Template1210Layer host = hostRef.get();
                if (host != null) {
                    host.updateNavigationState();
                }
            } catch (Throwable ignore) {
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                final Template1210Layer host = hostRef.get();
                if (host != null) {
                    host.updateNavigationState();
                }
            } catch (Throwable ignore) {
            }
        }

        /**
         * Returning false lets the WebView load the URL itself. Returning true cancels the
         * navigation, so any other scheme is logged and dropped.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isNavigableUrl(url)) {
                return false;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("Template1210Layer.EmbeddedBrowser swallow non-http scheme: ", url));
            return true;
        }

        @RequiresApi(21)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A request with no URL is not intercepted and proceeds normally. Otherwise the
            // decision is the same as the string overload.
            if (request == null || request.getUrl() == null) {
                return false;
            }
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On API 23+ this returns at once and leaves failures to the request-based overload
            // below, so one failure is not handled twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            final Template1210Layer host = hostRef.get();
            if (host == null) {
                return;
            }

            // Failures caused by an unsupported scheme or a non-web URL are only logged; the error
            // view stays hidden.
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME
                    || !isNavigableUrl(failingUrl)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "Template1210Layer.EmbeddedBrowser ignore scheme nav fail(legacy): "
                                + failingUrl
                                + " code=" + errorCode);
                return;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "Template1210Layer.EmbeddedBrowser onReceivedError legacy code=" + errorCode + " desc=" + description);
            host.setEmbeddedVisible(true);
        }

        @RequiresApi(21)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            final Template1210Layer host = hostRef.get();
            if (host == null) {
                return;
            }

            // Only main-frame failures count; a failed sub-resource or frame leaves the page
            // visible.
            final boolean isMainFrame = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request != null
                    && request.isForMainFrame();
            if (!isMainFrame) {
                return;
            }

            // WebResourceError codes are read only on API 23+. On 21–22 the code is 0, so the
            // decision there rests on the URL test alone.
            final int errorCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null
                    ? error.getErrorCode()
                    : 0;
            final String requestUrl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request != null
                    && request.getUrl() != null
                    ? request.getUrl().toString()
                    : null;
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME
                    || !isNavigableUrl(requestUrl)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "Template1210Layer.EmbeddedBrowser ignore scheme nav fail: "
                                + requestUrl
                                + " code=" + errorCode);
                return;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "Template1210Layer.EmbeddedBrowser main frame failed code=" + errorCode
                            + " url=" + requestUrl);
            host.setEmbeddedVisible(true);
        }

        @RequiresApi(26)
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the WebView that the loss was handled, so the app process is
            // not killed; the layer then discards the dead WebView.
            super.onRenderProcessGone(view, detail);
            final Template1210Layer host = hostRef.get();
            if (host != null) {
                host.handleRenderProcessGone(detail);
            }
            return true;
        }
    }
