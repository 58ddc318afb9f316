/*
 * Runs a looping attention animation on a view and stops it again. playAnim first calls stopAnim,
 * then stores the new animator under the view tag R.id.tag_zm_view_anim, which is where stopAnim
 * later finds it. A view therefore carries at most one animation started here, and stopAnim resets
 * the scale and translation those animations change.
 */
package com.vallania.sdk.base.common.util;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public abstract class AnimationUtils {

    /**
     * 开始动画
     *
     * @param animLevel 动画效果（1：抖动，2：呼吸灯）
     * @param view      当前需要做动画的视图
     */
    public static void playAnim(int animLevel, TextView view) {
        // For any level other than 1 or 2, or a null view, nothing happens, not even stopping an
        // animation already running.
        if (animLevel == 1) {
            if (view != null) {
                try {
                    stopAnim(view);
                    
                    int dp8 = Dips.dpToPx(8);
                    int dp6 = Dips.dpToPx(6);
                    int dp4 = Dips.dpToPx(4);
                    int dp2 = Dips.dpToPx(2);
                    
                    // Shake timeline over one linear 4500 ms cycle: the view stays still until
                    // fraction 0.85 (about 3825 ms). It then swings left and right, mostly every
                    // 0.02 (90 ms), with amplitude falling through 8, 6, 4 and 2 dp, and returns
                    // to 0 at the end of the cycle.
                    Keyframe k0 = Keyframe.ofFloat(0f, 0f);
                    Keyframe k1 = Keyframe.ofFloat(0.85f, 0f);
                    Keyframe k2 = Keyframe.ofFloat(0.87f, -dp8);
                    Keyframe k3 = Keyframe.ofFloat(0.89f, dp8);

                    Keyframe k4 = Keyframe.ofFloat(0.91f, -dp6);
                    Keyframe k5 = Keyframe.ofFloat(0.93f, dp6);

                    Keyframe k6 = Keyframe.ofFloat(0.95f, -dp4);
                    Keyframe k7 = Keyframe.ofFloat(0.97f, dp4);

                    Keyframe k8 = Keyframe.ofFloat(0.99f, -dp2);
                    Keyframe k9 = Keyframe.ofFloat(1f, 0f);
                    
                    PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, k0, k1, k2, k3, k4, k5, k6, k7, k8, k9);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holder);
                    animator.setDuration(4500L);
                    // Repeats until cancelled, which stopAnim does.
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setInterpolator(new LinearInterpolator());
                    view.setTag(R.id.tag_zm_view_anim, animator);
                    animator.start();
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("startShakeAnim Failed: ", t));
                }
            }
        } else if (animLevel == 2) {
            if (view != null) {
                try {
                    stopAnim(view);
                    
                    // Breath effect: both axes grow from 1 to 1.1 over 500 ms and then shrink
                    // back, because REVERSE mode plays every other pass backwards.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f);
                    
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleX, scaleY);
                    animatorSet.setDuration(500L);
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    
                    // Repeat settings go on the child animators because AnimatorSet itself has no
                    // repeat count; the set's 500 ms duration applies to each child.
                    scaleX.setRepeatCount(ValueAnimator.INFINITE);
                    scaleX.setRepeatMode(ValueAnimator.REVERSE);
                    scaleY.setRepeatCount(ValueAnimator.INFINITE);
                    scaleY.setRepeatMode(ValueAnimator.REVERSE);
                    
                    view.setTag(R.id.tag_zm_view_anim, animatorSet);
                    animatorSet.start();
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AnimationUtils] startBreathAnim Failed: ", t));
                }
            }
        }
    }

    /**
     * 停止动画
     */
    public static void stopAnim(View view) {
        if (view == null) {
            return;
        }
        try {
            Object tag = view.getTag(R.id.tag_zm_view_anim);
            // The tag holds either the breath AnimatorSet or the shake ObjectAnimator from
            // playAnim. Cancelling, removing listeners and clearing the target drops the
            // animator's hold on the view.
            if (tag instanceof AnimatorSet) {
                AnimatorSet animatorSet = (AnimatorSet) tag;
                animatorSet.cancel();
                animatorSet.removeAllListeners();
                animatorSet.setTarget(null);
            }
            if (tag instanceof ObjectAnimator) {
                ObjectAnimator animator = (ObjectAnimator) tag;
                animator.cancel();
                animator.removeAllListeners();
                animator.setTarget(null);
            }
            // Clearing the tag and restoring scale 1 and translation 0 leaves the view at rest,
            // even when cancel stopped it mid-swing or mid-pulse.
            view.setTag(R.id.tag_zm_view_anim, null);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setTranslationX(0f);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AnimationUtils] stopAnim Failed: ", t));
        }
    }
}
