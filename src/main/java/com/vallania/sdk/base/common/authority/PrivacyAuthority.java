/*
 * Holds one shared PrefsCache instance, built at class load and returned by getInstance.
 */
package com.vallania.sdk.base.common.authority;

public final class PrivacyAuthority extends PrefsCache {

    private static final PrivacyAuthority INSTANCE = new PrivacyAuthority();

    public static PrivacyAuthority getInstance() {
        return INSTANCE;
    }
}
