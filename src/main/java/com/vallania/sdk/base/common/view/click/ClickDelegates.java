package com.vallania.sdk.base.common.view.click;

import android.os.SystemClock;

/** The click delegates of ClickImageView. */
public abstract class ClickDelegates {

    /** Lets clicks pass once the view has been visible for delayMs. */
    public static ClickImageView.ClickDelegate create(int delayMs) {
        return view -> SystemClock.uptimeMillis() - view.shownAt >= delayMs;
    }
}
