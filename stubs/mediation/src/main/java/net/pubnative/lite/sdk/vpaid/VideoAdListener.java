package net.pubnative.lite.sdk.vpaid;

/** Stand-in for the Pubnative HyBid SDK's video ad listener (not served by Maven Central). */
public interface VideoAdListener {
}
