package com.vallania.sdk.flow.components;

import android.widget.ImageView;

/**
 * A container that shows an ad: full-screen (BaseFullscreenContainer) or inline (BaseBannerContainer,
 * NativeVideoContainer).
 */
public interface IAdContainer {

    void destroy();

    default ImageView getCloseButton() {
        return null;
    }

    default boolean isFullscreen() {
        return false;
    }

    default void showCloseButton() {
    }

    default void setOrientation(int orientation) {
    }
}
