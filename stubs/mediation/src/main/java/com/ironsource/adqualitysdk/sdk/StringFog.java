package com.ironsource.adqualitysdk.sdk;

/**
 * Stand-in for the ironSource AdQuality SDK's string hider (host program). The hidden strings are
 * blanked in this source: it decodes nothing and hands back what it is given.
 */
public final class StringFog {

    private StringFog() {
    }

    public static String decrypt(String data, String key) {
        return data;
    }
}
