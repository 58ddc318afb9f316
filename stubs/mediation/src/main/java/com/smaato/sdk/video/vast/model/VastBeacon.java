package com.smaato.sdk.video.vast.model;

/** Stand-in for the Smaato SDK's VAST beacon (not served by Maven Central): called members only. */
public final class VastBeacon {
    public final String uri;

    public VastBeacon(String uri) {
        this.uri = uri;
    }
}
