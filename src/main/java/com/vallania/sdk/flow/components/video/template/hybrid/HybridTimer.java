/*
 * Callback pair for a hybrid template timer: an elapsed-seconds tick and a timeout signal.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * Hybrid 模板计时回调。
 */
public interface HybridTimer {

    void onTick(long elapsedSec);

    void onTimeout();
}
