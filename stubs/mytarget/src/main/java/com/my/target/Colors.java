package com.my.target;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Plain stand-in for the myTarget SDK's internal colour table: the keys that
 * com.my.target.ActionSheetView asks for, in colours that keep text readable and a button's
 * states apart.
 */
public final class Colors {

    public static final int BACKGROUND = 0;
    public static final int DIVIDER = 1;
    public static final int TEXT = 2;
    public static final int SECONDARY_TEXT = 3;
    public static final int ACCENT = 4;
    public static final int RADIO_STROKE = 5;
    public static final int BUTTON_TEXT = 6;
    public static final int BUTTON_COLOR = 7;
    public static final int BUTTON_PRESSED_COLOR = 8;
    public static final int BUTTON_DISABLED_COLOR = 9;

    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFFE0E0E0, 0xFF212121, 0xFF616161, 0xFF0A6CFF,
            0xFF9E9E9E, 0xFFFFFFFF, 0xFF0A6CFF, 0xFF0049B0, 0xFF8A8A8A,
    };

    private static final Colors INSTANCE = new Colors();

    public static Colors getInstance(Context context) {
        return INSTANCE;
    }

    public int getColor(int key) {
        return COLORS[key];
    }

    /** Disabled, pressed and normal states, each a rounded rectangle. */
    public Drawable createButtonDrawable(int color, int pressedColor, int disabledColor, int cornerRadius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, rounded(disabledColor, cornerRadius));
        drawable.addState(new int[]{android.R.attr.state_pressed}, rounded(pressedColor, cornerRadius));
        drawable.addState(new int[]{}, rounded(color, cornerRadius));
        return drawable;
    }

    private static GradientDrawable rounded(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
