package com.ironsource.adqualitysdk.sdk.adapters;

public final class SdkHostReference {
    public final SdkHost owner;
    public SdkHostReference(SdkHost owner) { this.owner = owner; }
}
