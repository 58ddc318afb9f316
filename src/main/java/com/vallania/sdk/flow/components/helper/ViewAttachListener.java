/*
 * Keeps a ViewVisibilityTracker's pre-draw listener tied to the window: it binds on attach, which
 * also checks visibility at once, and unbinds on detach.
 */
package com.vallania.sdk.flow.components.helper;

import android.view.View;

public final class ViewAttachListener implements android.view.View.OnAttachStateChangeListener {
    public final ViewVisibilityTracker visibilityTracker;

    public ViewAttachListener(ViewVisibilityTracker visibilityTracker) {
        this.visibilityTracker = visibilityTracker;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        this.visibilityTracker.bindPreDraw();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        this.visibilityTracker.unbindPreDraw();
    }
}
