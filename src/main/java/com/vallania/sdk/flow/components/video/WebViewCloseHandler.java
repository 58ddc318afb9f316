/*
 * Posts a task to the presenter's main handler when the inner web view closes. That task completes
 * the presenter only if its deferredComplete2 flag is set.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.webview.InnerWebViewHost;

/**
 * Flushes a deferred completion on the presenter's main thread once the web view is closed.
 */
public final class WebViewCloseHandler implements InnerWebViewHost.OnCloseListener {
        public final VideoPlayPresenter presenter;
        public WebViewCloseHandler(VideoPlayPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onClosed() {
            // Posting instead of calling directly runs the flag check and completion on the
            // handler's thread, after onClosed returns.
            this.presenter.mainHandler.post(new Runnable() {
                public void run() {
                    WebViewCloseHandler.this.flushDeferredComplete();
                }
            });
        }

        public final void flushDeferredComplete() {
            VideoPlayPresenter presenter = this.presenter;
            // Without the flag there is no held-back completion, so a close alone never completes
            // playback.
            if(!presenter.deferredComplete2) {
                return;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] flush deferred onComplete after webview closed");
            presenter.completeNow();
        }
    }
