/*
 * Binds a video hybrid host to the component that implements this interface. It swaps the
 * component's method registry, keeps the jump handler pointing at that registry, and gives the
 * host a progress notifier and the video view as its overlay.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.base.network.bean.HybridTemplateConfig;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.MethodRegistry;

public interface HybridBridgeBinder {

    default void bind(VideoHybridHost bridge) {
        HybridTemplateComponent self = (HybridTemplateComponent) this;
        self.bridgeState = bridge;

        // Clears and drops the previous registry first, so a rebind never leaves a stale one
        // attached.
        if (self.bridgeHeartbeat != null) {
            self.bridgeHeartbeat.clear();
            self.bridgeHeartbeat = null;
        }
        // Only a HybridHost bridge gets a registry; for any other bridge the jump handler's
        // registry is set to null so it stays in step.
        if (self.bridgeState instanceof HybridHost) {
            self.bridgeHeartbeat = new MethodRegistry(self.bridgeState);
            if (self.jumpHandler != null) self.jumpHandler.registry = self.bridgeHeartbeat;
        } else {
            if (self.jumpHandler != null) self.jumpHandler.registry = null;
        }

        HybridTemplateConfig tplConfig = self.template != null ? self.template.config : null;
        // With no jump handler the notifier is null, and the host's progressTracker is still
        // overwritten with that null.
        HybridNotifier progressHandler = self.jumpHandler != null ? new HybridNotifier(self.jumpHandler, tplConfig) : null;
        bridge.progressTracker = progressHandler;
        // With no video view the host keeps whatever overlay it already had.
        if (self.videoView != null) {
            bridge.overlay = self.videoView;
        }
    }
}
