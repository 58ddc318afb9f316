package com.smaato.sdk.core.mvvm.model;

/** Stand-in for the Smaato SDK's ad response (not served by Maven Central): called members only. */
public class AdResponse {
    private final Object vastObject;

    public AdResponse(Object vastObject) {
        this.vastObject = vastObject;
    }

    public Object getVastObject() {
        return vastObject;
    }
}
