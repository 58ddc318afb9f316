package com.vallania.sdk.flow.components.endcard;

/**
 * 导航按钮回调接口。
 */
public interface EndCardNavCallback {
    /** 用户点击了导航按钮(延迟显示的按钮) */
    void onNavigate();
}
