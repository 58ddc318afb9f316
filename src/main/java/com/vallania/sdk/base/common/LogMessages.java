package com.vallania.sdk.base.common;

public abstract class LogMessages {
    /**
     * No separator is inserted; a null throwable appends "null", while a null message throws.
     */
    public static String concatMessage(
        final String message,
        final Throwable throwable
    ) {
        final StringBuilder sb = new StringBuilder(message);
        sb.append(throwable);
        final String concatenatedMessage = sb.toString();
        return concatenatedMessage;
    }

    /**
     * Appends value straight after message with no separator; a null value appends "null",
     * while a null message throws.
     */
    public static String concat(
        final String message,
        final Object value
    ) {
        final StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        return sb.toString();
    }

    /**
     * Appends first and second straight after message with no separators.
     */
    public static String concat(
        final String message,
        final Object first,
        final Object second
    ) {
        final StringBuilder sb = new StringBuilder(message);
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * msg comes first and then the code, e.g. (404, "code=") gives "code=404".
     */
    public static String concat(
        final int code,
        final String msg
    ) {
        return ErrorCodeMessage.concat(code, msg);
    }
}
