/*
 * Returns origin followed directly by msg; a null origin throws, while a null msg appends "null".
 */
package com.vallania.sdk.base.common;

public abstract class MessageFormatter {
    public static String concat(
        String origin,
        String msg
    ) {
        final StringBuilder builder = new StringBuilder(origin);
        builder.append(msg);
        String output = builder.toString();
        return output;
    }
}
