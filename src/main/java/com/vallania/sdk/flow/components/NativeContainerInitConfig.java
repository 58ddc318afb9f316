/*
 * Carries the list of clickable views into a native container. The constructor shares the
 * builder's list reference, so later edits to that list stay visible.
 */
package com.vallania.sdk.flow.components;

import android.view.View;

import java.util.List;

public class NativeContainerInitConfig {
    public final List<View> clickableViews;

    public NativeContainerInitConfig(Builder builder) {
        this.clickableViews = builder.clickableViews;
    }

    public static class Builder {
        public List<View> clickableViews;
    }
}
