package com.smaato.sdk.rewarded;

/** Stand-in for the Smaato SDK's rewarded event listener (not served by Maven Central). */
public interface EventListener {
}
