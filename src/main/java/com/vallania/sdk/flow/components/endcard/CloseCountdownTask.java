package com.vallania.sdk.flow.components.endcard;

import android.os.SystemClock;

/**
 * Counts an end card's close delay down on the presenter's handler, once a second, and then lets
 * the end card be closed.
 */
public final class CloseCountdownTask implements Runnable {

    public final EndCardPresenter presenter;
    public final int closeSeconds;
    public boolean started;

    public CloseCountdownTask(EndCardPresenter presenter, int closeSeconds) {
        this.presenter = presenter;
        this.closeSeconds = Math.max(0, closeSeconds);
    }

    @Override
    public void run() {
        EndCardPresenter p = presenter;
        if (p.pendingCloseTask != this) {
            return;
        }
        if (!started) {
            started = true;
            p.countdownStartTime = SystemClock.elapsedRealtime();
        }
        long elapsed = SystemClock.elapsedRealtime() - p.countdownStartTime;
        p.pendingDelay = (int) Math.max(0, closeSeconds - elapsed / 1000);
        if (p.pendingDelay <= 0) {
            p.pendingCloseTask = null;
            p.dismissEndCard(true);
        } else {
            p.mainHandler.postDelayed(this, 1000L);
        }
    }
}
