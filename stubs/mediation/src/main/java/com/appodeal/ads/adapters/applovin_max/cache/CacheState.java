package com.appodeal.ads.adapters.applovin_max.cache;

/** Stand-in for the Appodeal AppLovin MAX adapter's cache states (vendor internal type). */
public enum CacheState {
    IDLE, LOADING, LOADED, FAILED
}
