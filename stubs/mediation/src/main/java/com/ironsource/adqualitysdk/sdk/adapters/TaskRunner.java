package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's task runner (host program): it runs each task at once. */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static void post(Runnable task) {
        task.run();
    }
}
