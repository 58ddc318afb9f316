/*
 * Describes an end card template: its type, minimum display seconds, close seconds and label.
 * create normalizes the inputs. A negative minShow becomes 3 and a negative closeAfter becomes 5.
 * Types other than 1 or 2 become 0, so isValidType returns false for them. A null or empty label
 * becomes "". For example, create(4, -1, 2, null) yields type 0, 3, 2 and "".
 */
package com.vallania.sdk.flow.components.endcard;

import android.text.TextUtils;

public final class EndCardTemplateSpec {

    public final int type;

    public final int minShowSeconds;

    public final int closeSeconds;

    public final String label;

    public EndCardTemplateSpec(int type, int minShowSeconds, int closeSeconds, String label) {
        this.type = type;
        this.minShowSeconds = minShowSeconds;
        this.closeSeconds = closeSeconds;
        this.label = TextUtils.isEmpty(label) ? "" : label;
    }

    public final boolean isValidType() {
        return type == 1 || type == 2;
    }

    public static EndCardTemplateSpec create(
            int type,
            int minShow,
            int closeAfter,
            String labelName) {
        minShow    = (minShow    < 0) ? 3 : Math.max(0, minShow);
        closeAfter = (closeAfter < 0) ? 5 : Math.max(0, closeAfter);
        if (type != 1 && type != 2) {
            return new EndCardTemplateSpec(0, minShow, closeAfter, labelName);
        }
        return new EndCardTemplateSpec(type, minShow, closeAfter, labelName);
    }
}
