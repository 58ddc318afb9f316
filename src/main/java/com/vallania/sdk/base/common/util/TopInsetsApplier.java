/*
 * Moves views down below the status bar and display cutout by listening to window insets.
 * observeInsets installs the listener and turns each dispatch into one top-inset value via
 * getTopInset. applySafeTopShift passes that value to applyShift to raise top margins, and
 * applyBarTopInset uses it to grow a bar's height and top padding. appliedShifts records each
 * applied shift so getDesignTopMargin can subtract it, which keeps repeated calls from stacking
 * the shift.
 */
package com.vallania.sdk.base.common.util;

import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.WeakHashMap;

@SuppressWarnings("java:S3776")
public abstract class TopInsetsApplier {

    /**
     * Maps each view to {applied topMargin, shift}; weak keys let a view drop out once nothing
     * else references it. An entry only counts while the view's margin still equals the recorded
     * value.
     */
    public static final WeakHashMap<View, int[]> appliedShifts = new WeakHashMap<>();

    /**
     * 取窗口上方需留出的状态栏 / 刘海高度。
     *
     * @param immersiveProvider true 时忽略可见性读取状态栏 inset（低版本直接取实测状态栏高度），
     *                          insets 为空或出错时也退回实测状态栏高度；false 时只取当前上报的 inset
     */
    public static int getTopInset(WindowInsets insets, boolean immersiveProvider) {
        // On R and later, the status-bar inset type is read, ignoring visibility in immersive mode
        // so a hidden bar still reserves space. Below R, immersive mode uses the measured status
        // bar height. On P and later a deeper cutout wins: for example, a 24 px bar with a 32 px
        // cutout safe top gives 32.
        try {
            if (insets == null) {
                return immersiveProvider ? DisplayUtils.getStatusBarHeight() : 0;
            }
            int top;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.R) {
                Insets status = immersiveProvider
                        ? insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())
                        : insets.getInsets(WindowInsets.Type.statusBars());
                top = (status != null) ? status.top : 0;
            } else {
                top = immersiveProvider ? DisplayUtils.getStatusBarHeight() : insets.getSystemWindowInsetTop();
            }
            if (sdk >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    top = Math.max(top, cutout.getSafeInsetTop());
                }
            }
            return Math.max(top, 0);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] topInsetOf failed: ", e));
            return Math.max(immersiveProvider ? DisplayUtils.getStatusBarHeight() : 0, 0);
        }
    }


    /** 交给 view 自身的 onApplyWindowInsets 处理；出错或返回 null 时原样返回 insets。 */
    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        // A listener set with setOnApplyWindowInsetsListener replaces the view's own
        // onApplyWindowInsets, so it is called here to keep that default handling and return its
        // result.
        if (view == null) {
            return insets;
        }
        try {
            WindowInsets result = view.onApplyWindowInsets(insets);
            return (result != null) ? result : insets;
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] dispatchToChildren failed: ", e));
            return insets;
        }
    }

    // region 安全区下移

    /**
     * 给一组 view 按"每个 view 设计布局原本占用的 topMargin"应用安全区下移。
     * 无论 listener 挂在 anchor 还是 views[i] 上，shift 都施加到全部 views。
     *
     * @param anchorChanged   挂 listener 的 anchor view；传 null 时用第一个非空 views[i]。
     * @param designTopMargin 计算下移量的基线 margin：
     *                        - >= 0 时直接用作基线
     *                        - < 0 时读取第一个非空 view 的设计 topMargin
     * @param topGap          基线 view 在顶部 inset 下方要保留的距离
     * @param views           要做安全区下移的一组 view，按对应下标记录设计 topMargin
     */
    public static void applySafeTopShift(View anchorChanged, int designTopMargin, int topGap, View... views) {
        // Design margins are captured once, at this call, so every later inset change shifts from
        // the same baselines. For example, top inset 80, topGap 16 and base 24 give shift 72, so
        // views with design margins 24 and 40 end at 96 and 112. If all views are null, nothing is
        // observed.
        try {
            if (views.length == 0) {
                return;
            }
            int[] marginByIdx = new int[views.length];
            View onChanged = null;

            for (int i = 0; i < views.length; i++) {
                // getDesignTopMargin subtracts any shift recorded earlier, so calling this again
                // on already shifted views still finds their original design margins.
                marginByIdx[i] = getDesignTopMargin(views[i]);

                if (onChanged == null && views[i] != null) {
                    onChanged = views[i];
                }
            }
            if (onChanged == null) {
                return;
            }
            final int base = designTopMargin < 0 ? getDesignTopMargin(onChanged) : designTopMargin;
            final View listenOn = anchorChanged == null ? onChanged : anchorChanged;
            final int[] marginByIdxFinal = marginByIdx;

            // immersiveProvider is true, so the status bar height stays reserved even while the
            // bar is hidden.
            observeInsets(listenOn, true, top ->
                    applyShift(topGap, base, views, marginByIdxFinal, top));
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] applySafeTopShift failed: ", e));
        }
    }

    /**
     * shift = max（0, top + topGap - designMarginBase）
     */
    public static void applyShift(int topGap, int designMarginBase, View[] views, int[] designMargins, int top) {
        // A negative shift means the base already clears the inset plus gap, and it becomes 0. For
        // example, top 0, topGap 16 and base 24 give -8, so the views keep their design margins.
        int shift = top + topGap - designMarginBase;
        if (shift < 0) {
            shift = 0;
        }
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            int finalMargin = designMargins[i] + shift;
            if (v != null) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    // Layout params are set again only when the margin actually changes, which
                    // avoids a relayout on every insets dispatch.
                    if (mlp.topMargin != finalMargin) {
                        mlp.topMargin = finalMargin;
                        v.setLayoutParams(mlp);
                    }
                }
            }
            // Recorded for every non-null view, even one without margin params, so
            // getDesignTopMargin can subtract this shift later.
            rememberAppliedShift(views[i], designMargins[i] + shift, shift);
        }
    }

    private static void rememberAppliedShift(View v, int appliedTopMargin, int offset) {
        if (v == null) {
            return;
        }
        try {
            appliedShifts.put(v, new int[]{appliedTopMargin, offset});
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] rememberAppliedShift failed: ", e));
        }
    }

    /**
     * 读取 view 当前 LayoutParams.topMargin 的"设计基线"——
     * 如果之前 [#applySafeTopShift] 动过它（记录匹配），就把累加过的 offset 减回去。
     */
    public static int getDesignTopMargin(View v) {
        // Example: a view at margin 96 with record {96, 72} reports 24. If something else has
        // since set its margin to 50, the record no longer matches and 50 is taken as the design
        // margin. A view without margin params reports 0.
        int margin = 0;
        ViewGroup.LayoutParams lp = (v != null) ? v.getLayoutParams() : null;

        if (lp instanceof ViewGroup.MarginLayoutParams) {
            margin = ((ViewGroup.MarginLayoutParams) lp).topMargin;
        }
        if (v == null) {
            return margin;
        }
        try {
            int[] info = appliedShifts.get(v);

            if (info != null && info[0] == margin) {
                margin -= info[1];
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] designTopMarginOf failed: ", e));
        }
        return margin;
    }
    // endregion

    // region 状态栏

    public static void applyBarTopInset(final View barContainer) {
        if (barContainer == null) {
            return;
        }

        try {
            // Base padding and height are read once, so each dispatch sets both from these bases
            // instead of adding onto earlier results.
            final int basePaddingTop = barContainer.getPaddingTop();
            ViewGroup.LayoutParams initLp = barContainer.getLayoutParams();
            final int baseHeight = (initLp != null) ? initLp.height : ViewGroup.LayoutParams.WRAP_CONTENT;

            // immersiveProvider is false, so only the inset currently reported is used, and a
            // hidden status bar gives 0 on R and later.
            observeInsets(barContainer, false, top -> {
                ViewGroup.LayoutParams lp = barContainer.getLayoutParams();
                // Height grows only when it is a fixed positive value; WRAP_CONTENT and
                // MATCH_PARENT are negative constants and are left alone. For example, height 48
                // and padding 8 with top 24 become 72 and 32.
                if (lp != null && baseHeight > 0) {
                    int h = baseHeight + top;
                    if (lp.height != h) {
                        lp.height = h;
                        barContainer.setLayoutParams(lp);
                    }
                }
                int pt = basePaddingTop + top;
                if (barContainer.getPaddingTop() != pt) {
                    barContainer.setPadding(
                            barContainer.getPaddingLeft(),
                            pt,
                            barContainer.getPaddingRight(),
                            barContainer.getPaddingBottom());
                }
            });
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] applyBarTopInset failed: ", e));
        }
    }
    // endregion

    /** 监听 view 的 window insets，把顶部 inset 回调给 onChanged；未 attach 时先挂 attach 监听。 */
    public static void observeInsets(View view, boolean immersiveProvider,
                               InsetsApplyCallback onChanged) {
        if (view == null || onChanged == null) {
            return;
        }
        try {
            // Replaces any earlier insets listener on this view. A failing callback is only
            // logged, and the insets are still passed on to the view's own handling.
            view.setOnApplyWindowInsetsListener((v, insets) -> {
                try {
                    onChanged.apply(getTopInset(insets, immersiveProvider));
                } catch (Throwable e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("    >> [TopInsetsApplier] onApplyWindowInsets failed: ", e));
                }
                return dispatchInsets(v, insets);
            });
            // An attached view gets a fresh insets pass right away; a detached view registers
            // AttachStateListener instead of requesting one now.
            if (view.isAttachedToWindow()) {
                view.requestApplyInsets();
            } else {
                view.addOnAttachStateChangeListener(new AttachStateListener());
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TopInsetsApplier] observe failed: ", e));
        }
    }
}
