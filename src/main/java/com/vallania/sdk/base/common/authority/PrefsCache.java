/*
 * Abstract holder of two volatile cached values, a Boolean and an Integer, both null until
 * assigned.
 */
package com.vallania.sdk.base.common.authority;

/**
 * Cached preference values
 */
public abstract class PrefsCache {

    public PrefsCache() {
    }

    public volatile Boolean boolValue;
    public volatile Integer intValue;
}
