/*
 * Runs repeating attention effects on views and keeps every running Animator in a map keyed by
 * view identity, so it can stop them later. playEffect first stops the view's earlier effects,
 * then builds a scale, alpha or horizontal-offset animator from the LoopAnimation settings,
 * records it and starts it. cancelFor removes and cancels one view's animators, and cancelAll does
 * the same for every view. Each of these methods catches and drops its own exceptions, so a failed
 * animation never reaches the caller.
 */
package com.vallania.sdk.flow.components.video.template.style;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.flow.components.video.template.style.model.LoopAnimation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * 管理循环（pulse / glow / highlight / shake）动画的播放与取消。
 * <p>
 * 持有每个 View 的动画记录，并提供三个操作：
 * <ul>
 *   <li>{@link #playEffect(View, LoopAnimation)} — 播放循环动画</li>
 *   <li>{@link #cancelFor(View)} — 取消并移除某 View 的动画</li>
 *   <li>{@link #cancelAll()} — 取消并清空所有 View 的动画</li>
 * </ul>
 */
public final class AnimationController {

    /**
     * 每个 View 的动画记录，按 View 身份作键。
     */
    public final IdentityHashMap<View, List<Animator>> animatorsByView = new IdentityHashMap<>();

    /**
     * 先取消该 View 已有的循环动画，再按配置播放新的循环动画；类型未知时不播放。
     */
    public final void playEffect(final View view, final LoopAnimation args) {
        try {
            if (args == null) return;
            if (TextUtils.isEmpty(args.type)) return;
            // Cancelling first keeps at most one loop effect per view. Because this runs before
            // the type check, an unknown type still stops the earlier effect.
            cancelFor(view);

            Animator base;
            // The type match ignores case, so "pulse" and "PULSE" select the same effect.
            switch (args.type.toUpperCase()) {
                case "PULSE": {
                    base = createPulse(view, args);
                    break;
                }
                case "GLOW":
                case "HIGHLIGHT": {
                    // The alpha keyframes dip to 60% and come back within one cycle. The default
                    // restart repeat mode then starts the next cycle at full opacity.
                    final ObjectAnimator glowSetting = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.6f, 1f);
                    glowSetting.setStartDelay((long) args.delay * 1000L);
                    // The duration has a floor of 100 ms. For example, dur 0.05 gives 50 ms, which
                    // is raised to 100 ms.
                    glowSetting.setDuration(Math.max(100, (long) (args.dur * 1000f)));
                    // A negative repeat loops forever, and 0 plays a single cycle.
                    glowSetting.setRepeatCount(args.repeat < 0 ? ObjectAnimator.INFINITE : args.repeat);
                    glowSetting.setInterpolator(new LinearInterpolator());
                    base = glowSetting;
                    break;
                }
                case "SHAKE": {
                    final int d = Dips.dpToPx(8);
                    // The offsets shake left and right, halve the swing, then return to rest. For
                    // example, with d = 16 px the keyframes are 0, -16, 16, -8, 8, 0.
                    final ObjectAnimator shakeSetting = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -d, +d, -d / 2f, +d / 2f, 0f);
                    shakeSetting.setStartDelay((long) args.delay * 1000L);
                    shakeSetting.setDuration(Math.max(100, (long) (args.dur * 1000f)));
                    shakeSetting.setRepeatCount(args.repeat < 0 ? ObjectAnimator.INFINITE : args.repeat);
                    shakeSetting.setInterpolator(new LinearInterpolator());
                    base = shakeSetting;
                    break;
                }
                // For an unrecognised type, nothing is recorded or started.
                default:
                    return;
            }
            // The animator is recorded before it starts, so cancelFor and cancelAll can reach it.
            List<Animator> list = animatorsByView.get(view);
            if (list == null) {
                list = new ArrayList<>(1);
                animatorsByView.put(view, list);
            }
            list.add(base);
            base.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Pulse：SCALE_X 与 SCALE_Y 同时在 1.0 与 1.08 之间往返缩放。
     * repeat 小于 0 时无限循环。
     */
    public static AnimatorSet createPulse(final View view, final LoopAnimation args) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 1.08f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 1.08f);

        final AnimatorSet pulser = new AnimatorSet();
        // The duration and start delay are set on the set, which applies them to both scale
        // animators, so X and Y stay in step.
        pulser.playTogether(scaleX, scaleY);
        pulser.setStartDelay(((long) args.delay) * 1000L);
        pulser.setDuration(Math.max(100, (long) (args.dur * 1000f)));

        // Repeat is set on each child animator, not on the set. REVERSE makes each cycle go 1.0 to
        // 1.08 and back instead of jumping back to 1.0.
        scaleX.setRepeatCount(args.repeat < 0 ? ObjectAnimator.INFINITE : args.repeat);
        scaleY.setRepeatCount(args.repeat < 0 ? ObjectAnimator.INFINITE : args.repeat);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);

        return pulser;
    }

    /**
     * 取消所有记录的动画，并清空所有 View 的记录。
     */
    public final void cancelAll() {
        try {
            for (List<Animator> anims : animatorsByView.values()) {
                for (Animator a : anims) {
                    try {
                        // Each cancel is wrapped separately, so one failing animator does not keep
                        // the others running.
                        a.cancel();
                    } catch (Exception ignored) {
                    }
                }
                anims.clear();
            }
            animatorsByView.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * 取消并移除某 View 记录的所有动画，并清除其 View 动画。
     */
    public final void cancelFor(final View view) {
        try {
            // The entry is removed before cancelling, so the map never holds animators that have
            // been cancelled.
            List<Animator> prior = animatorsByView.remove(view);
            if (prior != null) {
                for (Animator a : prior) {
                    try {
                        a.cancel();
                    } catch (Exception ignored) {
                    }
                }
            }
            // This stops any view-level Animation as well as the Animators cancelled above.
            view.clearAnimation();
        } catch (Exception ignored) {
        }
    }
}
