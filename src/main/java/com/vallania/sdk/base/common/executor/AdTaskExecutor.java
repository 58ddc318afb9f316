package com.vallania.sdk.base.common.executor;

import android.os.Looper;

/**
 * The executors of the ad load and show path: callbacks to the host run on the main thread.
 */
public final class AdTaskExecutor {
    public static final HandlerExecutor callbackExecutor = new HandlerExecutor(Looper.getMainLooper());
}
