package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * Callback taking a position and a duration, both in milliseconds.
 */
public interface HybridProgressListener {
    void onProgress(long positionMs, long durationMs);
}
