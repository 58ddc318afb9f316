package com.mintegral.msdk.base.entity;

/** Stand-in for the Mintegral SDK's campaign (not served by Maven Central): called members only. */
public class CampaignEx {
    private final String id;
    private final String iconUrl;

    public CampaignEx(String id, String iconUrl) {
        this.id = id;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
