/*
 * Callback for a completed touch, given the view and two coordinates.
 */
package com.vallania.sdk.flow.components.helper;

public interface TouchUpListener {
    void onTouchUp(android.view.View view, float f, float f2);
}
