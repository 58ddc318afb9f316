package com.vallania.sdk.base.common.util;

import android.text.TextUtils;

/**
 * A width or height of a control style: dp (type 0), or a percentage of the parent (type 1,
 * written "50%").
 */
public final class SizeValue {
    public final int type;
    public final float value;

    public SizeValue(int type, float value) {
        this.type = type;
        this.value = value;
    }

    /** A number gives dp, a text ending in "%" a percentage; anything else gives null (no size). */
    public static SizeValue parse(Object raw) {
        if (raw instanceof Number) {
            return new SizeValue(0, ((Number) raw).floatValue());
        }
        if (!(raw instanceof String) || TextUtils.isEmpty(((String) raw).trim())) {
            return null;
        }
        String text = ((String) raw).trim();
        boolean percent = text.endsWith("%");
        try {
            float value = Float.parseFloat(percent ? text.substring(0, text.length() - 1).trim() : text);
            return new SizeValue(percent ? 1 : 0, value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
