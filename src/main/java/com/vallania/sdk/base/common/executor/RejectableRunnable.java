package com.vallania.sdk.base.common.executor;

/**
 * A task that is told when the executor refuses it.
 */
public interface RejectableRunnable extends Runnable {
    void onRejected();
}
