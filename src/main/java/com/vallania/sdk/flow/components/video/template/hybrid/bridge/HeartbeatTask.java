/*
 * Sends a periodic heartbeat probe through the bridge and drops the link after too many
 * consecutive misses. Each run first settles the previous probe: if callbackIdle has been set
 * since the last send, the miss count resets; otherwise it grows. Reaching retryCount resets the
 * bridge and asks the host guard to fall back with HEARTBEAT_LOST. Otherwise a new callback id is
 * registered, onHeartbeat is sent and the task reposts itself after heartbeatIntervalMs.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridComponents;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridError;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Heartbeat probe. Posted every interval, it sends an {@code onHeartbeat} probe; when the previous
 * one was not answered it counts a miss, and once the miss limit is reached it declares the link lost.
 */
public final class HeartbeatTask implements Runnable {

    public final HybridBridge hybridBridge;

    public HeartbeatTask(HybridBridge hybridBridge) {
        this.hybridBridge = hybridBridge;
    }

    @Override
    public void run() {
        // Clearing heartbeatStarted ends the loop, because this run neither probes nor reposts.
        if (!hybridBridge.heartbeatStarted) return;
        // 作废上一次探测的槽位：已应答则清零未应答次数，否则累计
        if (hybridBridge.pendingCallbackId != null) {
            // The previous id leaves pendingCallbacks whether or not it was answered.
            hybridBridge.pendingCallbacks.remove(hybridBridge.pendingCallbackId);
            if (hybridBridge.callbackIdle) {
                hybridBridge.heartbeatTicks = 0;
            } else {
                // Example: with retryCount 3, the third consecutive miss disconnects; a retryCount
                // of 0 or less counts misses but never disconnects.
                hybridBridge.heartbeatTicks++;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridBridge] heartbeat miss " + hybridBridge.heartbeatTicks + "/" + hybridBridge.retryCount);
                // 连续未应答达上限：判定链路丢失 → 降级
                if (hybridBridge.retryCount > 0 && hybridBridge.heartbeatTicks >= hybridBridge.retryCount) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] heartbeat lost => disconnect");
                    hybridBridge.resetState();
                    HybridComponents host = hybridBridge.host;
                    if (host != null) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "[HybridProtocolHandler][" + "l" + "] heartbeat lost => fallback");
                        host.guard.fallback(HybridError.HEARTBEAT_LOST, null);
                    }
                    // Returns without reposting, so the heartbeat stays stopped after a
                    // disconnect.
                    return;
                }
            }
        }
        // 发出下一次探测槽位
        final String next = String.valueOf(hybridBridge.callbackSeq.getAndIncrement());
        hybridBridge.pendingCallbackId = next;
        // Marks the new probe unanswered; the next run reads this flag to choose between reset and
        // miss.
        hybridBridge.callbackIdle = false;
        hybridBridge.pendingCallbacks.put(next, "onHeartbeat");
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("callbackid", next);
        hybridBridge.sendCta("onHeartbeat", params);
        // 按固定节奏继续探测
        AdTaskExecutor.callbackExecutor.handler.postDelayed(this, hybridBridge.heartbeatIntervalMs);
    }
}
