package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * Callback that takes a single raw message string.
 */
public interface HybridMessageListener {
    void onMessage(String rawMessage);
}
