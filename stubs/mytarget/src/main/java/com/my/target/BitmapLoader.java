package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Plain stand-in for the myTarget SDK's internal bitmap loader: the icon is a placeholder white
 * disc, which the caller tints.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    public static Bitmap createBitmap(int size, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
