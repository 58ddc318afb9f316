package com.vallania.sdk.base.common.thread;

import com.vallania.sdk.base.common.CrashReport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs crash reports one after another on their own thread.
 */
public final class CrashReportQueue {
    public static volatile CrashReportQueue instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void enqueue(CrashReport report) {
        executor.execute(report);
    }
}
