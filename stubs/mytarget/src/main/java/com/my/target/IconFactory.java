package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Plain stand-in for the myTarget SDK's internal icon factory: the close icon is a placeholder
 * cross in the given colour.
 */
public final class IconFactory {

    private IconFactory() {
    }

    public static Bitmap createIcon(int size, int color, Context context) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1f, size / 8f));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawLine(0, 0, size, size, paint);
        canvas.drawLine(size, 0, 0, size, paint);
        return bitmap;
    }
}
