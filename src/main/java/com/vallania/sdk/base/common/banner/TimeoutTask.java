/*
 * Fails a non-static banner whose page misses its load deadline, with error 40002.
 */
package com.vallania.sdk.base.common.banner;

import com.vallania.sdk.flow.model.ComponentError;

/**
 * 获取广告超时
 */
public final class TimeoutTask implements Runnable {
    public final BannerAdView owner;

    public TimeoutTask(BannerAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // compareAndSet lets only the first run go on and makes a later page finish skip marking
        // the view ready; canShow then picks the failure callback.
        if (!owner.timedOut.compareAndSet(false, true)) {
            return;
        }
        ComponentError error = new ComponentError(40002);
        if (owner.canShow()) {
            owner.notifyErrorWithClose(error);
        } else {
            owner.notifyError(error);
        }
    }
}
