package com.vallania.sdk.base.network.bean;

/**
 * VAST icon (AdChoices) of a video ad.
 */
public class Icon {
    public String viewTracking;
    public String[] clickTracking;

    public final String getViewTracking() {
        return viewTracking;
    }

    public final String[] getClickTracking() {
        return clickTracking;
    }
}
