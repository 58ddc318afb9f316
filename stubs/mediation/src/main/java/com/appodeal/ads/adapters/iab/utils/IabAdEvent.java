package com.appodeal.ads.adapters.iab.utils;

/** Stand-in for the Appodeal IAB adapter's ad event (vendor internal type). */
public final class IabAdEvent {
    public final String name;

    public IabAdEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
