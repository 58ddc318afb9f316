/*
 * Applies one component's configured style to its view. Visibility and display timing come first,
 * then clickability, then an enter animation. Each setting is read only if StyleRules grants that
 * property to the component's id; otherwise it is treated as unset. Delayed show and hide steps
 * are posted on the shared Handler and recorded in pendingRunnables, so ComponentStyler can remove
 * them later. Every visibility write goes through setVisibilityAndFire, which asks the bound
 * TemplateBinder to run its visibility-changed task.
 */
package com.vallania.sdk.flow.components.video.template.style;

import com.vallania.sdk.base.common.LogMessages;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.video.template.TemplateBinder;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentStyle;
import com.vallania.sdk.flow.components.video.template.style.model.DisplayTiming;
import com.vallania.sdk.flow.components.video.template.style.model.EnterAnimation;

import java.util.ArrayList;

/**
 * 单组件样式应用器。
 * <p>
 * 把 {@link ComponentStyle} 中的可见性 / 可点性 / 显隐时序 / 进场动画应用到单个 View，
 * 并记录已调度的计时 Runnable，供所有者（{@link ComponentStyler}）统一取消。
 */
public final class ComponentStyleApplier {

    /** 调度显示 / 隐藏计时 Runnable 的 Handler（由 ComponentStyler 注入）。 */
    public final Handler handler;
    /** 循环动画控制器。 */
    public final AnimationController runner;
    /** 已调度的计时 Runnable（进场 / 隐藏），清理时逐一取消。 */
    public final ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    /**
     * 可见性回调（可为 null），由所有者赋值。见 {@link StyleCallback}。
     */
    public StyleCallback listener;

    /**
     * @param handler 用于调度延迟 Runnable 的 Handler
     * @param runner  循环动画控制器
     */
    public ComponentStyleApplier(
            Handler handler,
            AnimationController runner) {
        this.handler = handler;
        this.runner = runner;
    }

    // 写入组件可见性；若该组件已被绑定器登记，则通知绑定器重新处理。
    public final void setVisibilityAndFire(View view, int visibility, String viewId) {
        try {
            // The visibility is written before the listener is touched, so a failure further down
            // still leaves the new visibility in place.
            view.setVisibility(visibility);
            StyleCallback l = listener;
            if (l != null && viewId != null) {
                // The listener is expected to be a TemplateBinder. Any other type throws here; the
                // catch below logs it, and the visibility has already been set.
                TemplateBinder binder = (TemplateBinder) l;
                if (binder.componentViews != null && binder.componentViews.containsKey(viewId)) {
                    // Removing before posting collapses several writes in one main-loop turn into
                    // a single run of the binder task.
                    binder.handler.removeCallbacks(binder.visibilityChangedRunnable); // 取消尚未执行的通知
                    binder.handler.post(binder.visibilityChangedRunnable);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] setVisibilityAndFire Failed: ", e));
        }
    }

    // 强制隐藏一个组件：取消其循环动画、置为 GONE 并拦截所有触摸。
    public final void forceHide(View view, String viewId) {
        try {
            runner.cancelFor(view);
            setVisibilityAndFire(view, View.GONE, viewId);
            view.setEnabled(true);
            view.setClickable(false);
            // The view stays enabled but not clickable, and this touch listener consumes every
            // event, so the hidden view neither reacts to taps nor passes them on.
            view.setOnTouchListener((view1, event) -> true);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] forceHide Failed: ", e));
        }
    }

    // 按配置的 visibility 与 displayTiming 切换可见性，并在显示时启动进场动画。
    // 仅读取本组件支持的属性。
    public final void applyVisibilityAndTiming(final View view, final ComponentStyle s) {
        try {
            // Unsupported properties read as null below. For example, for "cta_card" the enter
            // animation is ignored even if it is configured.
            final boolean visibilityProperty = StyleRules.hasProperty(s.viewId, ComponentProperty.VISIBILITY);
            final boolean timingProperty = StyleRules.hasProperty(s.viewId, ComponentProperty.DISPLAY_TIMING);
            final boolean enterAnimationProperty = StyleRules.hasProperty(s.viewId, ComponentProperty.CTA_ENTER_ANIMATION);
            DisplayTiming timing = timingProperty ? s.timing : null;
            final Integer visibility = visibilityProperty ? s.visibility : null;
            final EnterAnimation enter = enterAnimationProperty ? s.enter : null;

            // A missing timing is replaced with a default DisplayTiming, so the show and hide
            // steps below always have an object to read.
            if (timing == null) {
                // 无时序配置：使用默认时序；配置了可见性时先置为可见。
                timing = new DisplayTiming();
                if (visibility != null) {
                    setVisibilityAndFire(view, View.VISIBLE, s.viewId);
                }
            }

            // Any configured value other than 1, such as 0, hides the view and skips timing and
            // animations. A null value means visibility is not configured.
            if (visibility != null && visibility != 1) {
                // 可见性不为 1 时隐藏组件，不再处理时序与动画
                setVisibilityAndFire(view, View.GONE, s.viewId);
                return;
            }
            // The view starts hidden only when it has a positive delay before showing. For
            // example, showAfter 2 gives GONE now and VISIBLE after 2000 ms.
            setVisibilityAndFire(view, timing.showAfter <= 0 ? View.VISIBLE : View.GONE, s.viewId); // 初始态

            if (timing.showAfter > 0) {
                // 延迟 showAfter 秒后显示并播放进场动画
                final Runnable r = () -> {
                    // If the view has been detached by the time this runs, it is neither shown nor
                    // animated.
                    if (view.isAttachedToWindow()) {
                        setVisibilityAndFire(view, View.VISIBLE, s.viewId);
                        startEnterAnimation(view, enter);
                    }
                };
                pendingRunnables.add(r);
                handler.postDelayed(r, ((long) timing.showAfter) * 1000L);
            } else {
                startEnterAnimation(view, enter);
            }

            if (timing.hideAfter > 0) {
                // 显示 hideAfter 秒后隐藏
                final long hideDelay = ((long) (timing.showAfter + timing.hideAfter)) * 1000L;
                final Runnable r = () -> {
                    if (view.isAttachedToWindow()) setVisibilityAndFire(view, View.GONE, s.viewId);
                };
                pendingRunnables.add(r);
                handler.postDelayed(r, hideDelay);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] applyVisibilityAndTiming Failed: ", e));
        }
    }

    // 应用可点性：1 为可点击，其他值为不可点击并拦截触摸；未配置或组件不支持时不处理。
    public static void applyClickability(final View view, final ComponentStyle s) {
        try {
            final boolean clickableProperty = StyleRules.hasProperty(s.viewId, ComponentProperty.CLICKABLE);
            final Integer clickable = clickableProperty ? s.clickable : null;
            if (clickable == null) return;

            // Only the value 1 enables clicks. Removing the touch listener also undoes a blocking
            // listener set by an earlier forceHide or a non-1 value.
            if (clickable == 1) {
                view.setEnabled(true);
                view.setClickable(true);
                view.setOnTouchListener(null);
            } else {
                view.setEnabled(true);
                view.setClickable(false);
                view.setLongClickable(false);
                view.setFocusable(false);
                view.setOnClickListener(null);
                view.setOnTouchListener((v, event) -> true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] applyClickability Failed: ", e));
        }
    }

    // 播放配置的进场动画（args 为 null 或 type 为空时跳过）。滑入距离取屏幕宽 / 高。
    public static void startEnterAnimation(final View view, final EnterAnimation args) {
        try {
            if (args == null) return;
            if (TextUtils.isEmpty(args.type)) return;
            // As with loop effects, the duration has a 100 ms floor, and dur and delay are given
            // in seconds.
            long du = Math.max(100L, (long) (args.dur * 1000f));
            long de = (long) args.delay * 1000L;
            switch (args.type.toUpperCase()) {
                case "SLIDE_FROM_LEFT": {
                    // The slide starts one full screen width or height away: negative for left or
                    // top, positive for right or bottom. An unrecognised type plays nothing.
                    float d = -view.getResources().getDisplayMetrics().widthPixels;
                    runHorizontalSlide(view, d, du, de);
                    break;
                }
                case "SLIDE_FROM_TOP": {
                    float d = -view.getResources().getDisplayMetrics().heightPixels;
                    runVerticalSlide(view, d, du, de);
                    break;
                }
                case "SLIDE_FROM_RIGHT": {
                    float d = +view.getResources().getDisplayMetrics().widthPixels;
                    runHorizontalSlide(view, d, du, de);
                    break;
                }
                case "SLIDE_FROM_BOTTOM": {
                    float d = +view.getResources().getDisplayMetrics().heightPixels;
                    runVerticalSlide(view, d, du, de);
                    break;
                }
                case "FADE_IN": {
                    // Alpha is set to 0 right away, so the view stays transparent through the
                    // start delay until the fade begins.
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(du).setStartDelay(de).start();
                    break;
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] startEnterAnimation Failed: ", e));
        }
    }

    public static void runVerticalSlide(View v, float startY, long duration, long delay) {
            try {
            float mY = 0f;
            // The animation ends at translation 0, so the view comes to rest at its laid-out
            // position.
            ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, startY, mY);
            anim.setDuration(duration);
            anim.setStartDelay(delay);
            anim.start();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] runVerticalSlideAnimation Failed: ", e));
        }
    }

    public static void runHorizontalSlide(View v, float startX, long duration, long delay) {
            try {
            float mX = 0f;
            // Like the vertical slide, this ends at translation 0, the view's laid-out position.
            ObjectAnimator anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, startX, mX);
            anim.setDuration(duration);
            anim.setStartDelay(delay);
            anim.start();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ComponentStyleApplier] runSlideAnimation Failed: ", e));
        }
    }
}
