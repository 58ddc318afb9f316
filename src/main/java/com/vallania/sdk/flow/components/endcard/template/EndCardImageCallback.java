package com.vallania.sdk.flow.components.endcard.template;

import android.graphics.Bitmap;

/**
 * 主图加载与背景处理结果的回调接口.
 */
public interface EndCardImageCallback {

    /**
     * 主图加载成功，显示带主图的布局.
     */
    void showImageState();

    /**
     * 模糊背景生成成功.
     *
     * @param blur 由主图生成的模糊背景图
     */
    void showBlurBackground(Bitmap blur);

    /**
     * 主图不可用（地址为空或加载失败），切换为无主图的兜底布局.
     */
    void showFallback();

    /**
     * 模糊背景生成失败，使用渐变色背景.
     */
    void showGradientBackground();

}
