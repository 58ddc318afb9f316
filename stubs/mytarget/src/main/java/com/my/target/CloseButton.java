package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Plain stand-in for the myTarget SDK's internal close button: an image view with the icon padding
 * and image setters that com.my.target.ActionSheetView calls.
 */
public class CloseButton extends ImageView {

    public CloseButton(Context context) {
        super(context);
    }

    public void setIconPadding(int vertical, int horizontal) {
        setPadding(horizontal, vertical, horizontal, vertical);
    }

    /** With animate, the image fades in. */
    public void setImage(Bitmap bitmap, boolean animate) {
        setImageBitmap(bitmap);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f);
        }
    }
}
