package com.vallania.sdk.base.network.bean;

/**
 * The "config" object of a hybrid template (see {@link HybridTemplate#parseConfig}).
 * hybridFlag, rewardFlag and fallbackFlag are read by HybridAdPolicy.
 */
public class HybridTemplateConfig {
    public int heartbeatInterval = 1;
    public int heartbeatMissThreshold = 3;
    public int vProInterval = 1;
    public int navBtnEnable;
    public int navBtnDelay;
    public String navBtnTxt = "";
    public int webviewLoadTimeout = 5;
    public int videoEventBackfill;
    public int videoEventBackfillDelay = HybridTemplate.DEFAULT_VIDEO_EVENT_BACKFILL_DELAY_MS;
    public int seekOmClose;
    public int enableNativeVideo;
    public int enableNativeRewardtime;
    public int videoAutoplay = 1;
    public int webviewDisplayType;
    public int hybridFlag;
    public int rewardFlag;
    public int fallbackFlag = 1;
}
