/*
 * Starts a thread named director_thread_track and binds a TrackHandler to its looper. If any step
 * throws, handler stays null.
 */
package com.vallania.sdk.track;

import android.os.HandlerThread;

public final class TrackDirector {

    public TrackHandler handler = null;

    public TrackDirector() {
        try {
            HandlerThread handlerThread = new HandlerThread("director_thread_track");
            handlerThread.start();
            handler = new TrackHandler(handlerThread.getLooper());
        } catch (Throwable ignored) {
        }
    }
}
