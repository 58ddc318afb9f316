package com.my.target;

import android.content.Context;

/**
 * Plain stand-in for the myTarget SDK's internal dimension table: the keys that
 * com.my.target.ActionSheetView asks for, in pixels for the screen's density; the text sizes are in
 * sp, as TextView.setTextSize takes them.
 */
public final class Dimens {

    public static final int SIDE_MARGIN = 0;
    public static final int WIDE_SIDE_MARGIN = 1;
    public static final int CORNER_RADIUS = 2;
    public static final int STROKE_WIDTH = 3;
    public static final int INNER_PADDING = 4;
    public static final int HEADER_PADDING = 5;
    public static final int ITEM_VERTICAL_PADDING = 6;
    public static final int BUTTON_HEIGHT = 7;
    public static final int CLOSE_BUTTON_HEIGHT = 8;
    public static final int CLOSE_BUTTON_VERTICAL_MARGIN = 9;
    public static final int CLOSE_ICON_SIZE = 10;
    public static final int RADIO_ICON_SIZE = 11;
    public static final int ICON_SIZE = 12;
    public static final int TEXT_SIZE = 13;
    public static final int TITLE_TEXT_SIZE = 14;

    /** dp, then the two text sizes in sp */
    private static final int[] VALUES = {16, 24, 12, 2, 5, 8, 12, 48, 24, 12, 16, 20, 48, 16, 20};

    private final float density;

    private Dimens(float density) {
        this.density = density;
    }

    public static Dimens getInstance(Context context) {
        return new Dimens(context.getResources().getDisplayMetrics().density);
    }

    public int getDimension(int key) {
        return key >= TEXT_SIZE ? VALUES[key] : Math.round(VALUES[key] * density);
    }
}
