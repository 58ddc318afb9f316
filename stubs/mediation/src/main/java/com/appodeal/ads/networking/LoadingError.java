package com.appodeal.ads.networking;

/** Stand-in for the Appodeal SDK's ad loading error (host program). */
public final class LoadingError {
    public final String description;

    public LoadingError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "LoadingError(" + description + ")";
    }
}
