/*
 * Uncaught-exception handler that first queues a CrashReport for crashes whose stack contains a
 * class name with the marker string, then passes the crash on to the default handler held in its
 * config. Forwarding goes asynchronously through TaskExecutor and CrashForwarder only for
 * main-looper crashes when the app setting crashForwardAsync is 1, with a direct call if
 * submission fails; otherwise it is synchronous. A missing default handler, or any Throwable
 * thrown along the way, ends in CrashHandlerConfig.fallback().
 */
package com.vallania.sdk.base.common;

import android.os.Looper;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.thread.CrashReportQueue;

public final class CrashUncaughtHandler implements Thread.UncaughtExceptionHandler {

    public final CrashHandlerConfig original;

    public CrashUncaughtHandler(CrashHandlerConfig config) { this.original = config; }

    @Override public final void uncaughtException(final Thread thread, final Throwable throwable) {
        try {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "【CrashUtil】uncaughtException");
            if (throwable != null) {
                StackTraceElement[] stackTraces = throwable.getStackTrace();
                // Only crashes that pass through SDK classes are reported
                for (StackTraceElement element : stackTraces) {
                    if (element.getClassName().contains("dravivan")) {
                        VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "【CrashUtil】report SDK crash");
                        CrashReport report = new CrashReport(original, throwable);
                        // Creates the shared queue on first use; the second null check inside the
                        // lock stops a thread that waited on the lock from replacing an instance
                        // another thread just created.
                        if (CrashReportQueue.instance == null) {
                            synchronized (CrashReportQueue.class) {
                                if (CrashReportQueue.instance == null) {
                                    CrashReportQueue.instance = new CrashReportQueue();
                                }
                            }
                        }
                        CrashReportQueue.instance.enqueue(report);
                        // Stops at the first matching frame, so one crash yields at most one
                        // report.
                        break;
                    }
                }
            }

            if (null == original.defaultHandler) { CrashHandlerConfig.fallback(); return; }

            if (Looper.myLooper() == Looper.getMainLooper() && AppSettingHolder.instance.response.crashForwardAsync == 1) {
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "【CrashUtil】main thread crash, forward asynchronously");
                if (TaskExecutor.execute(new CrashForwarder(this, thread, throwable), "crash-forward")) return;
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "【CrashUtil】crash-forward submit failed, fallback to sync");
                original.defaultHandler.uncaughtException(thread, throwable);
                return;
            }

            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "【CrashUtil】forward crash synchronously");
            original.defaultHandler.uncaughtException(thread, throwable);
        } catch (Throwable t) { CrashHandlerConfig.fallback(); }
    }

}
