/*
 * Joins the three strings with no separators, e.g. ("evt: ", "click", "{}") gives "evt: click{}";
 * a null message throws.
 */
package com.vallania.sdk.base.common;

public abstract class LogMessages2 {
    public static String concat(
        final String message,
        final String event,
        final String eventData
    ) {
        final StringBuilder sb = new StringBuilder(message);
        sb.append(event);
        sb.append(eventData);
        final String concatenatedMessage = sb.toString();
        return concatenatedMessage;
    }
}
