package com.vallania.sdk.base.network.bean;

import java.util.Map;

/**
 * VAST companion (end card) of a video ad.
 */
public class Companion {
    public String[] clickTrackers;
    public Map<VideoEvent, String[]> trackEvent;
    public int endCardType;
    // 1 = MRAID end card, otherwise plain HTML
    public int endCardMraid;

    public final String[] getClickTrackers() {
        return clickTrackers;
    }

    public final Map<VideoEvent, String[]> getTrackEvent() {
        return trackEvent;
    }

    public final int getEndCardType() {
        return endCardType;
    }

    public final int getEndCardMraid() {
        return endCardMraid;
    }
}
