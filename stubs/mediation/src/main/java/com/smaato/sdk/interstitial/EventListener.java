package com.smaato.sdk.interstitial;

/** Stand-in for the Smaato SDK's interstitial event listener (not served by Maven Central). */
public interface EventListener {
}
