package com.vallania.sdk.base.network.bean;

import java.util.Map;

/**
 * VAST-like video part of an ad.
 */
public class VideoResponse {
    public String[] impTrackers;
    public String[] clickTrackers;
    public String[] error;
    public Map<VideoEvent, String[]> trackEvent;
    public Icon[] icon;
    public Companion companion;
    public Companion[] companions;

    public final String[] getImpTrackers() {
        return impTrackers;
    }

    public final String[] getClickTrackers() {
        return clickTrackers;
    }

    public final String[] getError() {
        return error;
    }

    public final Map<VideoEvent, String[]> getTrackEvent() {
        return trackEvent;
    }

    public final Icon[] getIcon() {
        return icon;
    }

    public final Companion getCompanion() {
        return companion;
    }

    public final Companion[] getCompanions() {
        return companions;
    }
}
