package com.vallania.sdk.base.common.util;

import android.view.View;

/**
 * Asks for insets again once the view is attached, since a detached view gets none; it removes
 * itself after the first attach.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        v.requestApplyInsets();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
