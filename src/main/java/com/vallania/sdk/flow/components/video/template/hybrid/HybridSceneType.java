/*
 * Lists the four kinds of scene a hybrid template can run in.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * 混合模板场景类型。
 */
public enum HybridSceneType {

    H5,

    LIFECYCLE,

    DIALOG,

    CTA_POP;
}
