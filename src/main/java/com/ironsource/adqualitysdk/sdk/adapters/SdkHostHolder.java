package com.ironsource.adqualitysdk.sdk.adapters;

public final class SdkHostHolder {
    public final SdkHost owner;
    public SdkHostHolder(SdkHost host) { this.owner = host; }
}
