package com.ironsource.adapters.vungle;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.vungle.ads.VungleError;

/** Stand-in for ironSource's Vungle network adapter (vendor internal type): called members only. */
public final class VungleAdapter {

    private VungleAdapter() {
    }

    public static AdapterErrorType getLoadErrorType(VungleError error) {
        return AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
    }
}
