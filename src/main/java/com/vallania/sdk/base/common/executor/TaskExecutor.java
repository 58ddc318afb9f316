/*
 * Every entry point funnels into submitTo with one of three pools, and the scheduler is handed out
 * as it is. submitTo returns true once the pool accepts a task; otherwise it logs the name, tells
 * a RejectableRunnable through onRejected and returns false.
 */
package com.vallania.sdk.base.common.executor;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's background threads: a shared pool, a small pool for high-priority work, one serial
 * thread and a scheduler for delayed retries.
 */
public final class TaskExecutor {

    /**
     * Fixed pools queue tasks without bound, so a busy pool delays work rather than rejecting it.
     */
    private static final ExecutorService CORE = Executors.newFixedThreadPool(4);
    private static final ExecutorService HIGH_PRIORITY = Executors.newFixedThreadPool(2);
    /**
     * One thread, so serial tasks run one at a time in submission order.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public static boolean execute(Runnable task) {
        return submitTo(CORE, task, null);
    }

    public static boolean execute(Runnable task, String name) {
        return submitTo(CORE, task, name);
    }

    public static boolean executeWithName(Runnable task, String name) {
        return submitTo(CORE, task, name);
    }

    public static boolean executeHighPriority(Runnable task) {
        return submitTo(HIGH_PRIORITY, task, null);
    }

    public static boolean submit(Runnable task) {
        return submitTo(HIGH_PRIORITY, task, null);
    }

    /**
     * The result is dropped; only a RejectableRunnable learns of a rejection.
     */
    public static void submitSerial(Runnable task) {
        submitTo(SERIAL, task, null);
    }

    public static void submitConcurrent(Runnable task) {
        submitTo(CORE, task, null);
    }

    public static boolean trySubmit(Runnable task) {
        return submitTo(CORE, task, null);
    }

    public static ScheduledExecutorService getScheduler() {
        return SCHEDULER;
    }

    /**
     * Catches any Throwable from execute, not just a rejection; name is used only in the log line.
     */
    private static boolean submitTo(ExecutorService executor, Runnable task, String name) {
        try {
            executor.execute(task);
            return true;
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TaskExecutor rejected " + name, t);
            if (task instanceof RejectableRunnable) {
                ((RejectableRunnable) task).onRejected();
            }
            return false;
        }
    }
}
