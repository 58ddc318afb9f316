package com.vallania.sdk.flow.components.endcard.template;

/**
 * 定义点击事件回调接口.
 * <p>
 * 用于向上传递点击位置的坐标 (x, y)。
 */
public interface PointClickListener {

    /**
     * 触发点击事件回调.
     *
     * @param x 点击点的 X 坐标
     * @param y 点击点的 Y 坐标
     */
    void onClick(float x, float y);

}
