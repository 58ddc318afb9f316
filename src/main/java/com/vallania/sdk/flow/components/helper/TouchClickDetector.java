/*
 * Turns raw touch events into a click. ACTION_DOWN (0) starts a press and records its screen
 * position. ACTION_UP (1) calls the listener only if that press is still active and the finger
 * lifts inside the view, passing the recorded down position. ACTION_CANCEL (3) discards the press.
 * The state arrays are holders supplied by AdViewUtils.
 */
package com.vallania.sdk.flow.components.helper;

public final class TouchClickDetector implements android.view.View.OnTouchListener {
    public final boolean[] pressed;
    public final float[] downX;
    public final float[] downY;
    public final TouchUpListener callback;

    public TouchClickDetector(boolean[] pressed, float[] downX, float[] downY, TouchUpListener callback) {
        this.pressed = pressed;
        this.downX = downX;
        this.downY = downY;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        try {
            switch (event.getAction()) {
                case 0:
                    this.pressed[0] = true;
                    this.downX[0] = event.getRawX();
                    this.downY[0] = event.getRawY();
                    view.setPressed(true);
                    return true;
                case 1:
                    view.setPressed(false);
                    // Uses view-local coordinates and includes the edges: for a 200x100 view, an
                    // up at (150, 120) fails the y test and fires nothing.
                    boolean inBounds = event.getX() >= 0.0f && event.getX() <= ((float) view.getWidth()) && event.getY() >= 0.0f && event.getY() <= ((float) view.getHeight());
                    if (this.pressed[0] && inBounds && this.callback != null) {
                        this.callback.onTouchUp(view, this.downX[0], this.downY[0]);
                    }
                    this.pressed[0] = false;
                    return true;
                case 3:
                    this.pressed[0] = false;
                    this.downX[0] = -1.0f;
                    this.downY[0] = -1.0f;
                    view.setPressed(false);
                    return true;
            }
        } catch (Exception e) {
        }
        // Other actions, such as moves, and any exception report the event as not consumed.
        return false;
    }
}
