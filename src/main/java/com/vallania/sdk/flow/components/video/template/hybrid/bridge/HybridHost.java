/*
 * Declares the native calls the hybrid page bridge makes into its host stage. The lifecycle hooks
 * and onStateChange default to no-ops and getStatus defaults to 0, so an implementation must
 * supply the request, click, close, tracker, view, download, metrics, reward and video members.
 * getRequest, getRequestResult and download also receive the HybridBridge and a callbackid.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

/**
 * Native host surface called by the H5 bridge.
 */
public interface HybridHost {
    default void onPageStarted() {
    }

    default void onResume() {
    }

    default int getStatus() {
        return 0;
    }

    default void onStateChange(int status) {
    }

    default void onBackPressed() {
    }

    // ---------- request ----------
    void getRequestResult(HybridBridge bridge,
                          String cacheKey,
                          String callbackid);

    RewardResult reward();

    void onHybridClick(String offerId, String type, String currentFlow, int companionIndex);

    void onClose();

    void onCloseAd();

    void onMessage(String message);
    // ---------- tracker ----------
    void fireTracker(String type, String urls);
    void onNavClick();
    void getRequest(String cacheKey,
                    String url,
                    String method,
                    String body,
                    String callbackid,
                    HybridBridge bridge);

    void setViewVisibility(String type, boolean visible);

    void clearCloseCountDown();

    void download(HybridBridge bridge,
                  String urls,
                  String callbackid);

    void trackMetrics(String event, String extra);

    String getV3Params();

    // ---------- impression and video ----------
    void imp();

    void pauseVideo();

    void resumeVideo();

    /** The played time of the video in seconds. */
    int getCurrentPosition();

    /**
     * Takes seconds, the same unit getCurrentPosition returns.
     */
    void seekTo(int timeSec);
}
