package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;

/** Stand-in for the Appodeal MRAID adapter's renderer (vendor internal type): the host supplies it. */
public interface MraidUnifiedAdapter {
    void loadBanner(Context context, UnifiedBannerParams params, MraidUnifiedData data, UnifiedBannerCallback callback);

    void loadInterstitial(Context context, UnifiedInterstitialParams params, MraidUnifiedData data,
                          UnifiedInterstitialCallback callback);
}
