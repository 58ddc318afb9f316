/*
 * Applies a StyleConfig to the known template components for one orientation. For each id in
 * ComponentIds.VIEW_IDS, it looks up the view by resource name and either force-hides it, if the
 * id is forbidden, or passes that orientation's ComponentStyle to the shared
 * ComponentStyleApplier. The loop effect is started here, and only for ids that StyleRules grants
 * LOOP_ANIMATION. Every style used is recorded in appliedResults, and a copy of that map is
 * returned. clear() removes the pending show and hide timers and cancels the loop animations
 * started through the applier.
 */
package com.vallania.sdk.flow.components.video.template.style;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentIds;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentStyle;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 视频模板组件样式引擎。
 * <p>
 * 按方向从 {@link StyleConfig} 取出各组件的 {@link ComponentStyle}，经 {@link ComponentStyleApplier} 应用：
 * <ul>
 *   <li>可见性（显示 / 隐藏）</li>
 *   <li>可点性（开启 / 关闭）</li>
 *   <li>显隐时序</li>
 *   <li>循环动画（呼吸、高亮、震动）</li>
 *   <li>进场动画（从屏幕上 / 下 / 左 / 右滑入、淡入）</li>
 * </ul>
 * 被禁用组件（{@code forbiddenIds}）不应用任何配置样式，而是强制隐藏、不可点并停止动画。
 */
public final class ComponentStyler {

    public final ComponentStyleApplier applier;

    /**
     * 上次 apply 产出的样式，apply 起始处 clear。
     */
    public final HashMap<String, ComponentStyle> appliedResults;

    public ComponentStyler() {
        // The Handler uses the main looper, so delayed show and hide steps run on the UI thread.
        Handler styleHandler = new Handler(Looper.getMainLooper());
        appliedResults = new HashMap<>();
        applier = new ComponentStyleApplier(styleHandler, new AnimationController());
    }

    /**
     * 把配置按 {@code orientation} 应用到 {@code rootArea} 下的所有受管组件。
     *
     * @param rootArea        查找组件的根视图
     * @param videoPlayerRoot 在 rootArea 中找不到组件时再查找的容器，可为 null
     * @param config          样式配置，为 null 时不应用
     * @param orientation     用于从配置中选取样式表的方向
     * @param forbiddenIds    被禁用的组件 id 集合，可为 null
     * @return 本次应用的样式副本；rootArea、config 或 context 为 null 时返回内部（已清空的）Map
     */
    public HashMap<String, ComponentStyle> applyStyles(
            View rootArea,
            FrameLayout videoPlayerRoot,
            StyleConfig config,
            Orientation orientation,
            Set<String> forbiddenIds) {
        // The map is cleared before the null checks, so an early return still gives back an empty
        // map, not the results of the last call.
        appliedResults.clear();

        if (rootArea == null) return appliedResults;
        if (config == null) return appliedResults;
        Context context = rootArea.getContext();
        if (context == null) return appliedResults;

        Set<String> forbidden = forbiddenIds == null ? Collections.emptySet() : forbiddenIds;

        String rootId = context.getPackageName();
        for (String id : ComponentIds.VIEW_IDS) {
            // Component ids are resource entry names resolved in the app's package. 0 means the
            // name does not exist there.
            int resId = context.getResources().getIdentifier(id, "id", rootId);
            if (resId == 0) continue; // 当前布局未定义该组件
            View view = rootArea.findViewById(resId);
            // A view in rootArea wins; videoPlayerRoot is searched only when rootArea has no view
            // with that id.
            if (view == null) {
                view = videoPlayerRoot == null ? null : videoPlayerRoot.findViewById(resId);
            }
            if (view == null) continue;

            // A forbidden id gets no configured style at all. Its recorded style reports
            // visibility 0 and clickable 0, even though the StyleRules table may not grant it
            // those properties.
            if (forbidden.contains(id)) {
                // 禁用：不应用配置样式，强制隐藏并记录为不可见、不可点。
                applier.forceHide(view, id);
                ComponentStyle produced = new ComponentStyle();
                produced.viewId = id;
                produced.clickable = 0;
                produced.visibility = 0;
                appliedResults.put(id, produced);
                continue;
            }

            ComponentStyle produced = null;
            // When there is no table for this orientation, or no entry for this id, the blank
            // style below is used, so every found view is still recorded.
            Map<String, ComponentStyle> styles = config.orientationStyles.get(orientation);
            if (styles != null) {
                produced = styles.get(id);
            }
            if (produced == null) {
                // 无样式：造一个只带 id 的空 ComponentStyle。
                produced = new ComponentStyle();
                produced.viewId = id;
            }
            // The style object from the config is stored as-is, not copied, so the returned map
            // shares it with the config.
            appliedResults.put(id, produced);
            try {
                applier.applyVisibilityAndTiming(view, produced);
                ComponentStyleApplier.applyClickability(view, produced);
                // The applier checks its own properties; the loop-animation check is done here
                // because playEffect does not consult StyleRules.
                if (StyleRules.hasProperty(produced.viewId, ComponentProperty.LOOP_ANIMATION)) {
                    applier.runner.playEffect(view, produced.loopAnim);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] apply Failed: ", e));
            }
        }

        // This returns a new map, so later calls that clear appliedResults do not empty what the
        // caller holds. The ComponentStyle values themselves are shared.
        return new HashMap<>(appliedResults);
    }

    /**
     * 取消所有已调度的计时 Runnable 与循环动画，并清空上次的结果。
     */
    public void clear() {
        try {
            // Every posted timer is removed before the list is cleared; otherwise a delayed show
            // or hide from the last apply could still fire on the views.
            for (Runnable r : applier.pendingRunnables) {
                applier.handler.removeCallbacks(r);
            }
            applier.pendingRunnables.clear();
            applier.runner.cancelAll();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] clear Failed: ", e));
        }
        // Views keep their current visibility, clickability and any enter animation; only timers,
        // loop animators and the recorded results are reset.
        appliedResults.clear();
    }
}
