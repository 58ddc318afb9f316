package com.unity3d.ads.core.data.model;

/** Stand-in for the Unity Ads SDK's ad object (not served by Maven Central): called members only. */
public class AdObject {
    private final Object loadOptions;

    public AdObject(Object loadOptions) {
        this.loadOptions = loadOptions;
    }

    public Object getLoadOptions() {
        return loadOptions;
    }
}
