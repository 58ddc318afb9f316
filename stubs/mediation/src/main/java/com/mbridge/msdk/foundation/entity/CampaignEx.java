package com.mbridge.msdk.foundation.entity;

/** Stand-in for the MBridge SDK's campaign (not served by Maven Central): called members only. */
public class CampaignEx {
    private final int linkType;

    public CampaignEx(int linkType) {
        this.linkType = linkType;
    }

    public int getLinkType() {
        return linkType;
    }
}
