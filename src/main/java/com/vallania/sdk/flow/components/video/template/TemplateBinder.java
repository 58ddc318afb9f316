/*
 * bind records the video and root layouts and collects the component views found by the names in
 * ComponentIds.VIEW_IDS. relayout asks both layouts to lay out again, and reset empties that
 * state. Each bind starts with reset, so views from an earlier layout never linger.
 */
package com.vallania.sdk.flow.components.video.template;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.flow.components.video.template.style.StyleCallback;
import com.vallania.sdk.flow.components.video.template.style.model.ComponentIds;

import java.util.HashMap;

/**
 * Binds a video template's styled components to its layout: once bound, a style that shows or
 * hides one of them lays the template out again around the video.
 */
public final class TemplateBinder implements StyleCallback {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HashMap<String, View> componentViews = new HashMap<>();
    public FrameLayout videoContainer;
    public FrameLayout rootLayout;
    /**
     * Delegates to relayout; reset removes any queued run of it from the main-thread handler.
     */
    public final Runnable visibilityChangedRunnable = this::relayout;

    public void bind(FrameLayout videoContainer, View adView, FrameLayout rootLayout) {
        reset();
        this.videoContainer = videoContainer;
        this.rootLayout = rootLayout;
        View root = rootLayout != null ? rootLayout : adView;
        if (root == null) {
            return;
        }
        for (String id : ComponentIds.VIEW_IDS) {
            // Ids are resolved by name at runtime; a name the app's resources lack resolves to 0
            // and is skipped.
            int resId = root.getResources().getIdentifier(id, "id", root.getContext().getPackageName());
            View view = resId == 0 ? null : root.findViewById(resId);
            // The video container is excluded even when it carries one of the component ids.
            if (view != null && view != videoContainer) {
                componentViews.put(id, view);
            }
        }
    }

    public void relayout() {
        if (rootLayout != null) {
            rootLayout.requestLayout();
        }
        if (videoContainer != null) {
            videoContainer.requestLayout();
        }
    }

    public void reset() {
        handler.removeCallbacks(visibilityChangedRunnable);
        componentViews.clear();
        videoContainer = null;
        rootLayout = null;
    }
}
