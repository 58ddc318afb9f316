package net.pubnative.lite.sdk.vpaid;

/** Stand-in for the Pubnative HyBid SDK's video ad (not served by Maven Central): called members only. */
public class VideoAd {
    public VideoAdListener adListener;

    public void setAdListener(VideoAdListener listener) {
        adListener = listener;
    }
}
