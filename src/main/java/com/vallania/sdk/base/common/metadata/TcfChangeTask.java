/*
 * Defers a refresh of one key: run passes the key captured at construction to
 * tcfManager.refreshStoredValue.
 */
package com.vallania.sdk.base.common.metadata;

public final class TcfChangeTask implements Runnable {
    public final TcfManager tcfManager;
    public final String key;

    public TcfChangeTask(TcfManager tcfManager, String key) {
        this.tcfManager = tcfManager;
        this.key = key;
    }

    @Override
    public final void run() {
        tcfManager.refreshStoredValue(key);
    }
}
