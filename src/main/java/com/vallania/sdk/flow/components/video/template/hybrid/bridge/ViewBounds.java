package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.view.View;
import android.view.ViewParent;

import java.util.Locale;

/**
 * View 相对于根的局部坐标 rect 工具。
 */
public abstract class ViewBounds {

    /**
     * 返回 target 相对于 root 的 {x,y,width,height} 字符串。
     *
     * <p>target 为 null 时 x、y 为 0，宽高取传入的 width / height。</p>
     */
    public static String formatBounds(View root, View target, int width, int height) {
        int x = 0, y = 0, w = width, h = height;
        if (target != null) {
            View p = target;
            int ax = 0, ay = 0;
            while (p != null && p != root) {
                ax += p.getLeft();
                ay += p.getTop();
                ViewParent pp = p.getParent();
                p = pp instanceof View ? (View) pp : null;
            }
            x = Math.max(0, ax);
            y = Math.max(0, ay);
            w = Math.max(0, target.getWidth());
            h = Math.max(0, target.getHeight());
        }
        return String.format(Locale.US, "{x:%d,y:%d,width:%d,height:%d}", x, y, w, h);
    }

}
