/*
 * Holds two long-lived Handlers, one on the main looper and one on a dedicated background
 * HandlerThread, with static helpers to post, delay and cancel Runnables on either.
 */
package com.tornerel.tax.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {

    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final Handler BACKGROUND_HANDLER;

    static {
        HandlerThread handlerThread = new HandlerThread("back handler");
        handlerThread.start();
        BACKGROUND_HANDLER = new Handler(handlerThread.getLooper());
    }

    public static void postToMain(Runnable runnable) {
        if (null != MAIN_HANDLER) {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * removeCallbacks cancels only pending posts of this same Runnable instance; a Runnable that
     * is already running is not stopped.
     */
    public static void removeFromMain(Runnable runnable) {
        if (null != MAIN_HANDLER) {
            MAIN_HANDLER.removeCallbacks(runnable);
        }
    }

    /**
     * The delay l is in milliseconds, as Handler.postDelayed expects.
     */
    public static void postToMainDelayed(Runnable runnable, long l) {
        if (null != MAIN_HANDLER) {
            MAIN_HANDLER.postDelayed(runnable, l);
        }
    }

    public static void postToBackground(Runnable runnable) {
        if (null != BACKGROUND_HANDLER) {
            BACKGROUND_HANDLER.post(runnable);
        }
    }

    public static void removeFromBackground(Runnable runnable) {
        if (null != BACKGROUND_HANDLER) {
            BACKGROUND_HANDLER.removeCallbacks(runnable);
        }
    }

    public static void postToBackgroundDelayed(Runnable runnable, long l) {
        if (null != BACKGROUND_HANDLER) {
            BACKGROUND_HANDLER.postDelayed(runnable, l);
        }
    }
}
