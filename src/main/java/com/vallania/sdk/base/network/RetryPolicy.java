package com.vallania.sdk.base.network;

import java.util.Map;
import java.util.Random;

/**
 * Delay before retrying a tracking request.
 */
public abstract class RetryPolicy {
    public static final Random random = new Random();

    /**
     * Uses the Retry-After header (seconds) when the server sent one, else exponential backoff
     * capped at 10 s plus up to 20 % random jitter.
     */
    public static long computeDelayMs(int attempt, Map<String, String> headers) {
        String retryAfter = headers != null ? headers.get("Retry-After") : null;
        if (retryAfter != null) {
            try {
                return Long.parseLong(retryAfter.trim()) * 1000L;
            } catch (NumberFormatException ignored) {
            }
        }
        long baseDelay = Math.min((long) (Math.pow(2.0, attempt - 1) * 1000.0), 10000L);
        return baseDelay + (long) (random.nextDouble() * (baseDelay * 0.2));
    }
}
