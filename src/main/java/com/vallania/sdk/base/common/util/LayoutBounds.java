package com.vallania.sdk.base.common.util;

/**
 * A rectangle in pixels inside a parent: its offset from the parent's left and top edges and its size.
 */
public final class LayoutBounds {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public LayoutBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
