/*
 * Bundles a bridge, a readiness guard and a progress listener so they travel as one value; each
 * field is final, set only by the constructor, and not null-checked.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;

public final class HybridComponents {
    public final HybridBridge bridge;
    public final HybridReadinessGuard guard;
    public final HybridProgressListener progressListener;

    public HybridComponents(HybridBridge bridge,
                            HybridReadinessGuard guard,
                            HybridProgressListener progressListener) {
        this.bridge = bridge;
        this.guard = guard;
        this.progressListener = progressListener;
    }
}
