package com.tapjoy;

/** Stand-in for the Tapjoy SDK's placement data (not served by Maven Central): called members only. */
public class TJPlacementData {
    private final String placementName;
    private final String url;

    public TJPlacementData(String placementName, String url) {
        this.placementName = placementName;
        this.url = url;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getUrl() {
        return url;
    }
}
