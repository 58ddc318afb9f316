/*
 * Runs once the collapse animation started by Template1210Layer.close ends, and finishes the
 * close. It stops and blanks the embedded page and resets the progress bar. It switches back from
 * the error view to the web view and restores the CTA card when the config has an icon URL. Last,
 * it notifies the layer's close listener.
 */
package com.vallania.sdk.flow.components.video.template;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.InnerWebView;
import com.vallania.sdk.base.common.webview.InnerWebViewHost;

public final class CloseAnimatorListener extends AnimatorListenerAdapter {
        public final Template1210Layer host;

        public CloseAnimatorListener(@NonNull Template1210Layer host) {
            this.host = host;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            InnerWebView wv = host.webView;
            // The destroyed check stops a torn-down web view from being touched. Loading
            // about:blank drops the old page's content so it is gone when the panel next opens.
            if (wv != null && !wv.destroyed) {
                try {
                    host.webView.stopLoading();
                    host.webView.loadUrl("about:blank");
                } catch (Throwable ignore) {
                }
            }
            if (host.progressBar != null) {
                host.progressBar.setProgress(0);
                host.progressBar.setVisibility(View.GONE);
            }
            // Resets to the web view rather than the error view, so the next open starts from a
            // clean state.
            host.setEmbeddedVisible(false);
            // Unlike close's zero-height path, the card comes back only when ctaConfig has a
            // non-empty icon URL.
            if (host.ctaCard != null
                    && host.ctaConfig != null
                    && !TextUtils.isEmpty(host.ctaConfig.iconUrl)) {
                host.ctaCard.setVisibility(View.VISIBLE);
            }
            // A failing listener is logged and swallowed, so the exception never leaves the
            // animator callback.
            try {
                final InnerWebViewHost.OnCloseListener listener = host.closeListener;
                if (listener != null) {
                    listener.onClosed();
                }
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [Template1210Layer] notifyClosed Failed: ", e));
            }
        }
    }
