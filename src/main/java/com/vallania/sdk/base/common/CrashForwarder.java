/*
 * Runnable that hands a captured crash (thread and throwable) to the default handler stored in the
 * CrashUncaughtHandler's config, so the forwarding can run on an executor; if that call throws,
 * CrashHandlerConfig.fallback() is invoked instead.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class CrashForwarder implements Runnable {

    public final CrashUncaughtHandler handler;
    public final Thread thread;
    public final Throwable throwable;

    public CrashForwarder(CrashUncaughtHandler handler, Thread thread, Throwable throwable) {
        this.handler = handler; this.thread = thread; this.throwable = throwable;
    }

    @Override public final void run() {
        try {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "【CrashUtil】start forwarding crash to originalHandler");
            handler.original.defaultHandler.uncaughtException(thread, throwable);
        } catch (Throwable t) { CrashHandlerConfig.fallback(); }
    }

}
