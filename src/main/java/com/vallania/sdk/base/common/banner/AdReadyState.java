/*
 * Tracks whether an ad's view and its data are ready, with one read-write lock guarding both
 * flags.
 */
package com.vallania.sdk.base.common.banner;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AdReadyState {
    /**
     * Public so other classes can lock it themselves while they read or set dataReady, which has
     * no setter.
     */
    public final ReentrantReadWriteLock lock;
    public boolean viewReady;
    public boolean dataReady;

    public AdReadyState() {
        this.viewReady = false;
        this.dataReady = false;
        this.lock = new ReentrantReadWriteLock();
    }

    public void setViewReady(boolean state) {
        this.lock.writeLock().lock();

        try {
            this.viewReady = state;
        } finally {
            this.lock.writeLock().unlock();
        }

    }

    /**
     * True only when both flags are set; reading them together under the read lock means a
     * concurrent writer is never seen half done.
     */
    public boolean isReady() {
        this.lock.readLock().lock();

        boolean ready;
        try {
            ready = this.viewReady && this.dataReady;
        } finally {
            this.lock.readLock().unlock();
        }

        return ready;
    }
}
