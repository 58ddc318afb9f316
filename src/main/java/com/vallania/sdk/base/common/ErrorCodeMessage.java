/*
 * Puts the code after the text, e.g. concat(404, "code=") gives "code=404"; a null msg throws.
 */
package com.vallania.sdk.base.common;

public abstract class ErrorCodeMessage {
    public static String concat(
        final int origin,
        final String msg
    ) {
        final StringBuilder builder = new StringBuilder(msg);
        builder.append(origin);
        final String output = builder.toString();
        return output;
    }
}
