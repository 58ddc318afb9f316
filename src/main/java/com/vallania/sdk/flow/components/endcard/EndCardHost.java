/*
 * Declares what an end-card host hands to the end-card components: the frame layout to draw into,
 * the container callback used for image downloads, the event listener and the nav controller,
 * while the mini template and style model default to null.
 */
package com.vallania.sdk.flow.components.endcard;

import android.widget.FrameLayout;

import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.template.TemplateLayer;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

/**
 * 终屏组件的宿主契约
 */
public interface EndCardHost {

    /** 终屏容器帧布局 */
    FrameLayout getFrameContainer();

    /** 迷你模板层，默认返回null */
    default TemplateLayer getMiniTemplate() {
        return null;
    }

    /** 终屏容器系统回调，用于图片下载等 */
    BaseFullscreenContainer.ContainerCallback getContainerCallback();

    /** 终屏组件样式模型，默认返回null */
    default StyleConfig getStyleModel() { return null; }

    /** 终屏事件监听器 */
    EndCardEventListener getEndCardListener();

    /** 导航按钮 + 迷你卡片控制器 */
    EndCardNavController getNavController();
}
