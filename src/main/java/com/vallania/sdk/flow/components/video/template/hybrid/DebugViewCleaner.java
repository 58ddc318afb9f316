/*
 * Removes the view tagged "hybrid_sdk_to_h5_debug" found in the given container. Only when such a
 * view was found, the container's alpha is reset to fully opaque. A null container is ignored.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import android.view.View;
import android.widget.FrameLayout;

public abstract class DebugViewCleaner {
    public static void removeDebugView(FrameLayout frameLayout) {
        if (frameLayout == null) {
            return;
        }
        View findViewWithTag = frameLayout.findViewWithTag("hybrid_sdk_to_h5_debug");
        if (findViewWithTag != null) {
            frameLayout.removeView(findViewWithTag);
            frameLayout.setAlpha(1.0f);
        }
    }
}
