package com.ironsource.adapters.bidmachine;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import io.bidmachine.utils.BMError;

/** Stand-in for ironSource's BidMachine network adapter (vendor internal type): called members only. */
public final class BidMachineAdapter {

    private BidMachineAdapter() {
    }

    public static AdapterErrorType getLoadErrorType(BMError error) {
        return AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
    }
}
