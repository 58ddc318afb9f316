package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' reward item (see FullScreenContentCallback): called members only. */
public interface RewardItem {
    String getType();
}
