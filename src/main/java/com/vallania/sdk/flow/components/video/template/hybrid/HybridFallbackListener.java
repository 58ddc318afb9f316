package com.vallania.sdk.flow.components.video.template.hybrid;

/**
 * Receives the error and a detail reason, which HybridReadinessGuard may pass as null.
 */
public interface HybridFallbackListener {
    void onFallback(HybridError error, String reason);
}
