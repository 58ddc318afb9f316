package com.vallania.sdk.base.common.download;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock of one zip url while it is unzipped, with the number of threads holding or waiting for it.
 */
public final class UrlLock {
    public final ReentrantLock lock = new ReentrantLock();
    public int refCount;
}
