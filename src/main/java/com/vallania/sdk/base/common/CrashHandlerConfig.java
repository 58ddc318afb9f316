package com.vallania.sdk.base.common;

import android.os.Process;

/**
 * The uncaught-exception handler that was installed before the SDK's one.
 */
public final class CrashHandlerConfig {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandlerConfig(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    // No handler to forward to: end the process as the platform's default handler does.
    public static void fallback() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
