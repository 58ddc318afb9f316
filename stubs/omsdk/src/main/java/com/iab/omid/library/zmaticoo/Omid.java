package com.iab.omid.library.zmaticoo;

/**
 * Stand-in for the Open Measurement SDK's entry class (the partner build the SDK bundles cannot be
 * had here): it holds only what the SDK calls, the library's version, here this stand-in's own.
 */
public final class Omid {

    private static final String VERSION = "1.0.0-standin";

    public static String getVersion() {
        return VERSION;
    }
}
