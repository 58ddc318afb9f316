package com.vallania.sdk.ads.nativead;

/**
 * What the video of a native video ad tells the host, set on NativeAd.getMediaContent().getVideoController().
 */
public interface VideoLifecycleCallbacks {
    void onVideoStart();

    void onVideoPlay();

    void onVideoPause();

    void onVideoEnd();

    void onVideoMute(boolean muted);
}
