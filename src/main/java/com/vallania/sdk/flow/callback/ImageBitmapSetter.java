package com.vallania.sdk.flow.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/** Shows a decoded bitmap in its view, on the thread that runs it. */
public final class ImageBitmapSetter implements Runnable {
    public final ImageView view;
    public final Bitmap bitmap;

    public ImageBitmapSetter(ImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
        view.setImageBitmap(bitmap);
    }
}
