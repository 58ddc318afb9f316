/*
 * Styles an end card template's view and routes its touch clicks through a check on each style's
 * clickable setting. applyStyle runs the styler over the root returned by getView and replaces the
 * styles cache with the result. The click handlers later look up that cache by style key, so a
 * click that arrives before any styling is allowed. Area clicks can be handed to the popup host
 * stored by onLayerEvent, which may take over the click, while CTA button clicks bypass the host.
 * isActive gates both handlers, and release empties the styler and the cache.
 */
package com.vallania.sdk.flow.components.endcard.template;

import android.view.View;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.endcard.EndCardCtaPopupController;
import com.vallania.sdk.flow.components.endcard.EndCardCtaPopupHost;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.video.template.style.ComponentStyler;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentStyle;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

import java.util.Collections;
import java.util.HashMap;

/**
 * 终局卡片模板层的基类.
 * <p>
 * 提供样式应用与点击事件绑定，具体的终局卡片模板均继承自该类。
 */
public abstract class BaseEndCardTemplate implements TemplateLayer {

    /**
     * 样式装配引擎
     */
    public final ComponentStyler styleEngine = new ComponentStyler();
    /**
     * 缓存应用后的视图控件样式配置，按样式键名索引
     */
    public final HashMap<String, ComponentStyle> styles = new HashMap<>();
    /**
     * getTemplateId returns this value; it starts at 0 and nothing here changes it.
     */
    public int order = 0;
    /**
     * CTA 弹窗控制宿主
     */
    public EndCardCtaPopupHost host;

    /**
     * 为 CTA 按钮绑定点击回调，点击时直接回调，不经过弹窗拦截
     *
     * @param view 目标视图
     * @param l    点击回调
     */
    public final void bindCtaClick(View view, PointClickListener l) {
        // A null view or listener binds nothing, so the view keeps whatever touch handling it
        // already had.
        if (view == null || l == null) {
            return;
        }
        AdViewUtils.bindTouchListener(view, (v, x, y) -> {
            // 以样式键名 "endcard_cta_button" 检查是否允许点击
            handleDirectClick("endcard_cta_button", l, v, x, y);
        });
    }

    /**
     * 为区域视图绑定点击回调.
     * <p>
     * 点击时先交给弹窗控制器判断是否拦截，未拦截时直接回调
     *
     * @param view    区域视图
     * @param styleId 用于检查是否允许点击的样式键名
     * @param l       点击回调
     */
    public final void bindAreaClick(View view, String styleId, PointClickListener l) {
        if (view == null || l == null) {
            return;
        }
        // styleId may be null, in which case handleAreaClick skips the clickable check and lets
        // the click through.
        AdViewUtils.bindTouchListener(view, (v, x, y) -> {
            handleAreaClick(styleId, l, v, x, y);
        });
    }

    /**
     * 保存 CTA 弹窗控制宿主
     *
     * @param host 弹窗控制宿主
     */
    @Override
    public final void onLayerEvent(EndCardCtaPopupHost host) {
        this.host = host;
    }

    /**
     * 将样式配置应用到模板视图上，并缓存应用结果
     *
     * @param config 样式配置
     * @param type   屏幕方向
     */
    @Override
    public final void applyStyle(StyleConfig config, Orientation type) {
        try {
            View root = getView();
            // Returns without touching the cache, so the styles from an earlier successful call
            // stay in effect.
            if (config == null || root == null) {
                return;
            }
            // 缓存样式结果，供点击时检查
            HashMap<String, ComponentStyle> result = styleEngine.applyStyles(
                    root,
                    null,
                    config,
                    type,
                    Collections.emptySet());
            // Clearing before putAll drops any keys that the new result no longer contains.
            styles.clear();
            styles.putAll(result);
        } catch (Exception e1) {
            // An exception from applyStyles is logged and swallowed before the cache is cleared,
            // so the previous styles remain.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + this.getClass().getSimpleName()
                    + "] applyTemplateStyle Failed: " + e1);
        }
    }

    /**
     * Drops the click when the template is inactive, or when the style for styleId has clickable
     * equal to 0; a missing style or a null clickable allows it. Otherwise the listener call is
     * wrapped in a Runnable. With a host present, the host is cast to EndCardCtaPopupController
     * and show decides: true means the host now holds the Runnable and it is not run here, and
     * false or no host runs it at once.
     */
    public final void handleAreaClick(String styleId, PointClickListener l,
                                      View target, float x, float y) {
        try {
            if (!isActive()) {
                return;
            }
            if (styleId != null) {
                ComponentStyle style = styles.get(styleId);
                // 样式中 clickable 为 0 时不响应点击
                if (style != null && style.clickable != null && style.clickable == 0) {
                    return;
                }
            }

            Runnable doAction = () -> l.onClick(x, y);
            // 交由弹窗控制器判定是否拦截本次点击
            EndCardCtaPopupHost host = this.host;
            if (host == null || !((EndCardCtaPopupController) host).show(x, y, doAction)) {
                // 未被拦截，直接执行点击回调
                doAction.run();
            }
        } catch (Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + this.getClass().getSimpleName()
                    + "] bindAdAreaClick onClick Failed: " + e1);
        }
    }


    /**
     * Applies the same active and clickable gating as handleAreaClick, but calls the listener
     * directly with no popup host involved.
     */
    public final void handleDirectClick(String styleId, PointClickListener l,
                                        View target, float x, float y) {
        try {
            if (!isActive()) {
                return;
            }
            if (styleId != null) {
                ComponentStyle style = styles.get(styleId);
                // 样式中 clickable 为 0 时不响应点击
                if (style != null && style.clickable != null && style.clickable == 0) {
                    return;
                }
            }
            l.onClick(x, y);
        } catch (Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [" + this.getClass().getSimpleName()
                    + "] bindDirectClick onClick Failed: " + e1);
        }
    }

    @Override
    public final int getTemplateId() {
        return order;
    }

    /**
     * Always true here; EndCardLayer overrides it so that both click handlers return early after
     * teardown.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * 清理样式引擎与缓存的样式数据
     */
    public final void release() {
        try {
            styleEngine.clear();
            styles.clear();
        } catch (Exception ignored) {
        }
    }

}
