package com.vallania.sdk.base.network.bean;

/**
 * Native part of an ad.
 */
public class NativeResponse {
    public String[] impTrackers;
    public String[] clickTrackers;

    public final String[] getImpTrackers() {
        return impTrackers;
    }

    public final String[] getClickTrackers() {
        return clickTrackers;
    }
}
