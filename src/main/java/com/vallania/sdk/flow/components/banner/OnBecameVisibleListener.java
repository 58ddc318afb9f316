package com.vallania.sdk.flow.components.banner;

public interface OnBecameVisibleListener {
    /**
     * Callback when view became visible
     */
    void onBecameVisible();
}
