package com.appodeal.ads;

/** Stand-in for the Appodeal SDK's Unity-plugin banner holder (host program): called members only. */
public final class AppodealUnityBannerView {
    public BannerContainerLayout container;
}
