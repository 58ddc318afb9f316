package com.ironsource.mediationsdk;

/** Stand-in for the ironSource mediation SDK's banner size (host program): called members only. */
public class ISBannerSize {
    private final String description;

    public ISBannerSize(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
