package com.vallania.sdk.flow.components.video.template;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Gives a view a rounded rectangle outline of the given radius in pixels, to clip it to. */
public final class RoundedCornerOutlineProvider extends ViewOutlineProvider {
    public final float radius;

    public RoundedCornerOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
