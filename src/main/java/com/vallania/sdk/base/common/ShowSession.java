/*
 * Immutable pair of a resolved ad session, which may be null, and a cached flag.
 */
package com.vallania.sdk.base.common;

public final class ShowSession {
    public final AdSession ad;
    public final boolean cached;

    public ShowSession(
        AdSession ad,
        boolean cached
    ) {
        this.ad = ad;
        this.cached = cached;
    }
}
