package com.vallania.sdk.flow.components;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.TopInsetsApplier;

/**
 * Keeps a root view's content above the navigation bar by adding the bottom window inset to its
 * bottom padding.
 */
public abstract class RootBottomInsetsApplier {

    public interface ActiveProvider {
        boolean isActive();
    }

    /**
     * @param activeProvider    while it answers false, insets are passed on untouched; null means always
     * @param immersiveProvider true reads the navigation bar inset even while the bar is hidden
     */
    public static void apply(View root, ActiveProvider activeProvider, boolean immersiveProvider) {
        if (root == null) {
            return;
        }
        final int basePaddingBottom = root.getPaddingBottom();
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            try {
                if (activeProvider == null || activeProvider.isActive()) {
                    int bottom = Math.max(getBottomInset(insets, immersiveProvider), 0);
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePaddingBottom + bottom);
                }
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [RootBottomInsetsApplier] apply failed: ", e));
            }
            return TopInsetsApplier.dispatchInsets(v, insets);
        });
        root.requestApplyInsets();
    }

    public static int getBottomInset(WindowInsets insets, boolean immersiveProvider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets nav = immersiveProvider
                    ? insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                    : insets.getInsets(WindowInsets.Type.navigationBars());
            return nav.bottom;
        }
        return immersiveProvider ? insets.getStableInsetBottom() : insets.getSystemWindowInsetBottom();
    }
}
