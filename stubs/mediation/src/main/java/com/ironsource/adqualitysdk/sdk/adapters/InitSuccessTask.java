package com.ironsource.adqualitysdk.sdk.adapters;

/** Stand-in for the ironSource AdQuality engine's task run once it is initialised (host program). */
public final class InitSuccessTask implements Runnable {
    public final AdQualityManager manager;

    public InitSuccessTask(AdQualityManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.initialized = true;
    }
}
