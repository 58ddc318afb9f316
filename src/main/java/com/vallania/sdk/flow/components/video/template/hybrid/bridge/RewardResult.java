/*
 * Immutable result of HybridHost.reward, holding a message, a numeric code and whether the reward
 * was granted.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

/**
 * Result of a reward request.
 */
public final class RewardResult {
    public final String message;
    public final int code;
    public final boolean granted;

    public RewardResult(String message, int code, boolean granted) {
        this.granted = granted;
        this.code = code;
        this.message = message;
    }
}
