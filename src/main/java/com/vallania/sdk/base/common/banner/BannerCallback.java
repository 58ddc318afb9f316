/*
 * Receives an HTML ad's life-cycle events from BannerAdView and its helpers: load start,
 * readiness, clicks, opened links, page messages, errors, render-process loss and failure.
 */
package com.vallania.sdk.base.common.banner;

import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.flow.model.ComponentError;

public interface BannerCallback {
    /**
     * 当广告被点击时触发
     */
    void onClick();

    /**
     * 当广告打开新页面时触发
     */
    void onUrl(String url);

    /**
     * 当广告被成功加载时触发
     */
    void onReady();

    /**
     * 当广告打开时触发
     */
    void onShow();

    /**
     * 当广告关闭时触发
     */
    void onClose();

    /**
     * 当广告成功播放全部内容时触发
     */
    void onFinish(boolean muted, String impUrl, String eventTracking, int duration);

    /**
     * 开始加载广告页面时触发
     */
    void onStart();

    void onDone(boolean muted, String impUrl, String eventTracking, int duration);

    /**
     * 当获取广告出错时触发
     */
    void onError(int type, String msg, String cause);

    /**
     * Gets the URL of a link the user opens in the ad page; BannerBridge reports it this way as
     * the ad's click.
     */
    void onScript(String script);

    /**
     * 当sdk js 触发message时触发
     */
    void onMessage(String message);

    /**
     * 广告加载失败时触发
     */
    void onFailure(ComponentError err);

    /**
     * webview进程挂了时触发
     */
    void onRenderGone(RenderProcessGoneDetail detail, boolean closed);

    /**
     * 广告加载失败时触发
     */
    void onFailureWithFlag(ComponentError err, boolean closed);
}
