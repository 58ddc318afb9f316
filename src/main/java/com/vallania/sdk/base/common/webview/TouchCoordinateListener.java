package com.vallania.sdk.base.common.webview;

/**
 * Gets the screen coordinates where a touch on an ad's web view began.
 */
public interface TouchCoordinateListener {
    void onTouchCoordinate(float rawX, float rawY);
}
