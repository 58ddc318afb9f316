package com.vallania.sdk.base.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes downloaded image files, and blurs bitmaps for the blurred backgrounds of videos and end cards.
 */
public abstract class BitmapDecoder {

    /** The radius in pixels of the blur's box, applied twice in each direction. */
    public static final int BLUR_RADIUS = 20;

    /** The bitmap of an image file, or null when the file is no image. */
    public static Bitmap decodeFile(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /** Blurs a mutable bitmap in place and returns it. */
    public static Bitmap blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[Math.max(width, height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < height; y++) {
                boxBlur(pixels, y * width, 1, width, buffer);
            }
            for (int x = 0; x < width; x++) {
                boxBlur(pixels, x, width, height, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages each of count pixels (start, start + step, ...) with its neighbours within the radius. */
    static void boxBlur(int[] pixels, int start, int step, int count, int[] buffer) {
        long a = 0, r = 0, g = 0, b = 0;
        int window = 0;
        for (int i = 0; i < Math.min(BLUR_RADIUS, count); i++) {
            int p = pixels[start + i * step];
            a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            window++;
        }
        for (int i = 0; i < count; i++) {
            int add = i + BLUR_RADIUS;
            if (add < count) {
                int p = pixels[start + add * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                window++;
            }
            int drop = i - BLUR_RADIUS - 1;
            if (drop >= 0) {
                int p = pixels[start + drop * step];
                a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                window--;
            }
            buffer[i] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }
}
