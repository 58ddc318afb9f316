package com.ironsource.adqualitysdk.sdk.adapters;

public final class SdkHostHandle {
    public final SdkHost owner;
    public SdkHostHandle(SdkHost owner) { this.owner = owner; }
}
