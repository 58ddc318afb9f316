package com.inmobi.ads;

/** Stand-in for the InMobi SDK's ad meta info (not served by Maven Central): called members only. */
public class AdMetaInfo {
    private final String creativeID;

    public AdMetaInfo(String creativeID) {
        this.creativeID = creativeID;
    }

    public String getCreativeID() {
        return creativeID;
    }
}
