package com.ironsource.mediationsdk.model;

/** Stand-in for the ironSource mediation SDK's network settings (host program). */
public class NetworkSettings {
    public final String providerName;

    public NetworkSettings(String providerName) {
        this.providerName = providerName;
    }
}
