package com.vallania.sdk.base.common.banner;

/**
 * 广告事件的扩展监听
 */
public interface BannerEventCallback extends BannerCallback {
    /**
     * 视频播放进度
     */
    void onProgressChanged(int time);

    /**
     * 当点击了collapse 时触发
     */
    void onCollapse();

    /**
     * 当点击了expand 时触发
     */
    void onExpand();
}
