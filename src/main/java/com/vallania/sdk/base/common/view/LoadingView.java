package com.vallania.sdk.base.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.vallania.sdk.flow.components.helper.AdViewUtils;

/**
 * A dimmed spinner over an ad while its click is being resolved; hideRunnable takes it away.
 */
public final class LoadingView extends FrameLayout {

    public final Runnable hideRunnable = () -> AdViewUtils.hideLoadingView((View) getParent());

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
