package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

/**
 * Native host surface called by the H5 bridge.
 */
public interface HybridHost {
    void onPageStarted();

    void onResume();

    int getStatus();
    void onStateChange(int status);

    void onBackPressed();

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
                    String header,
                    HybridBridge bridge);

    void setViewVisibility(String type, boolean visible);

    void clearCloseCountDown();

    void download(HybridBridge bridge,
                  String urls,
                  String callbackid);

    void trackMetrics(String event, String extra);

    String getV3Params();
}
