package com.vungle.ads;

/** Stand-in for the Vungle SDK's ad (not served by Maven Central): called members only. */
public class BaseAd {
    private final String creativeId;

    public BaseAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
