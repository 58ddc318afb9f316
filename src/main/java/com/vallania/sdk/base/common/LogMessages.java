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
}
