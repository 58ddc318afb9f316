package com.vallania.sdk.base.common.util;

import java.util.concurrent.CountDownLatch;

/**
 * The ready flag is volatile so a value written by one thread is seen by threads waiting on the
 * latch.
 */
public final class CountDownWaiter {
    public final CountDownLatch latch;
    public volatile boolean ready;

    public CountDownWaiter(int count) {
        ready = false;
        latch = new CountDownLatch(count);
    }
}
