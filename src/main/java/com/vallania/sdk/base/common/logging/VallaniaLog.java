package com.vallania.sdk.base.common.logging;

import android.os.SystemClock;
import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under one tag, filtered by the level taken from the
 * SdkConfig at initialisation.
 */
public final class VallaniaLog {

    public static final String TAG = "VallaniaSDK";

    public enum LogLevel {
        /** nothing is logged */
        NONE,
        /** only events that carry a throwable */
        ERROR,
        /** everything */
        DEBUG
    }

    public enum AdLogEvent {
        CUSTOM,
        CUSTOM_WITH_THROWABLE,
        REQUESTED,
        RESPONSE_RECEIVED
    }

    public enum SdkLogEvent {
        CUSTOM,
        DEVELOP
    }

    private static volatile LogLevel logLevel = LogLevel.NONE;
    private static volatile long startTime;

    public static void setLogLevel(LogLevel level) {
        logLevel = level == null ? LogLevel.NONE : level;
    }

    /** Marks the start that {@link #logDuration} measures from (elapsedRealtime). */
    public static void setStartTime(long elapsedRealtime) {
        startTime = elapsedRealtime;
    }

    /** Logs a numbered step of the load and show path with the time since the start. */
    public static void logDuration(int step) {
        print(false, "DURATION", new Object[]{step, SystemClock.elapsedRealtime() - startTime, "ms"});
    }

    public static void log(AdLogEvent event, Object... parts) {
        print(event == AdLogEvent.CUSTOM_WITH_THROWABLE, event.name(), parts);
    }

    public static void log(SdkLogEvent event, Object... parts) {
        print(false, event.name(), parts);
    }

    private static void print(boolean error, String event, Object[] parts) {
        LogLevel level = logLevel;
        if (level == LogLevel.NONE || (level == LogLevel.ERROR && !error)) return;
        StringBuilder sb = new StringBuilder("[").append(event).append(']');
        Throwable throwable = null;
        for (Object part : parts) {
            if (part instanceof Throwable) {
                throwable = (Throwable) part;
            }
            sb.append(' ').append(part);
        }
        if (error) {
            Log.e(TAG, sb.toString(), throwable);
        } else {
            Log.d(TAG, sb.toString(), throwable);
        }
    }
}
