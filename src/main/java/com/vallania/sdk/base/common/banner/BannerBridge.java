package com.vallania.sdk.base.common.banner;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.webview.AdWebCallback;
import com.vallania.sdk.base.common.webview.AdWebViewClient;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * Hands what the web view client reports of an HTML ad's page to its BannerAdView and callback:
 * the page's end (once: onMessage, then onClose, the ad has loaded, and onReady, it shows), a
 * link the user opens (onScript: the ad's click), the page's own redirects (onUrl) and load
 * errors (a main-frame one fails the ad with 40000).
 */
public final class BannerBridge implements AdWebCallback {
    public final BannerAdView owner;

    public BannerBridge(BannerAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(String url) {
        AdTaskExecutor.callbackExecutor.handler.removeCallbacks(owner.timeoutTask);
        BannerCallback listener = owner.listener;
        if (listener != null) {
            listener.onMessage(url);
        }
        boolean ready;
        owner.readyState.lock.writeLock().lock();
        try {
            ready = owner.readyState.dataReady;
            owner.readyState.dataReady = true;
        } finally {
            owner.readyState.lock.writeLock().unlock();
        }
        if (ready || owner.finished || owner.timedOut.get()) {
            return;
        }
        owner.readyState.setViewReady(true);
        owner.dismissable = true;
        if (listener != null) {
            listener.onClose();
            listener.onReady();
        }
    }

    @Override
    public void onClickUrl(String url) {
        if (owner.listener != null) {
            owner.listener.onScript(url);
        }
    }

    @Override
    public void onAutoUrl(String url) {
        if (owner.listener != null) {
            owner.listener.onUrl(url);
        }
    }

    @Override
    public void onLoadError(int type, boolean isMainFrame, int code, String description, String url) {
        AdWebViewClient.report(owner.listener, type, isMainFrame, code, description, url);
        if (isMainFrame) {
            AdTaskExecutor.callbackExecutor.handler.removeCallbacks(owner.timeoutTask);
            owner.notifyErrorWithClose(new ComponentError(40000, description));
        }
    }
}
