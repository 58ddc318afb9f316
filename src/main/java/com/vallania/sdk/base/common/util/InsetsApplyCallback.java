package com.vallania.sdk.base.common.util;

/**
 * Receives the top window inset, in pixels, each time insets are applied.
 */
public interface InsetsApplyCallback {
    void apply(int top);
}
