/*
 * Writes developer messages as DEVELOP events of VallaniaLog, which carry no error flag and so
 * print only at DEBUG level, LogE included.
 */
package com.vallania.sdk.base.common.logging.log;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Developer-facing log lines with a tag, written through the SDK's log.
 */
public final class DeveloperLog {

    public static void LogD(String message) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, message);
    }

    public static void LogE(String message) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, "error: " + message);
    }

    /**
     * The tag and the message become two parts, printed separated by a space.
     */
    public static void LogD(String tag, String message) {
        VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, tag, message);
    }
}
