package com.vallania.sdk.base.common.util;

import java.util.concurrent.CountDownLatch;

/**
 * The released flag is volatile so a value written by one thread is seen by threads waiting on the
 * latch.
 */
public final class CountDownWaiter {
    public final CountDownLatch latch;
    public volatile boolean released;

    public CountDownWaiter(int count) {
        released = false;
        latch = new CountDownLatch(count);
    }
}
