package com.appodeal.ads.adapters.iab.mraid.interstitial;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedAdapter;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedHolder;

/** Stand-in for the Appodeal MRAID interstitial adapter (vendor internal type). */
public final class MraidInterstitialAdapter extends MraidUnifiedHolder {
    public MraidInterstitialAdapter(MraidUnifiedAdapter unifiedAdapter) {
        super(unifiedAdapter);
    }
}
