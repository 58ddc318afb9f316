package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * A single callback with no arguments that signals readiness.
 */
public interface HybridReadyListener {
    void onReady();
}
