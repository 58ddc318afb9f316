package com.inmobi.media.ads.network.common.model;

/** Stand-in for the InMobi SDK's internal ad model (not served by Maven Central): called members only. */
public class Ad {
    private final String contextData;

    public Ad(String contextData) {
        this.contextData = contextData;
    }

    public String getContextData() {
        return contextData;
    }
}
