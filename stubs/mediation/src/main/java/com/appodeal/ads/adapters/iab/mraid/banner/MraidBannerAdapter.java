package com.appodeal.ads.adapters.iab.mraid.banner;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedAdapter;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedHolder;

/** Stand-in for the Appodeal MRAID banner adapter (vendor internal type). */
public final class MraidBannerAdapter extends MraidUnifiedHolder {
    public MraidBannerAdapter(MraidUnifiedAdapter unifiedAdapter) {
        super(unifiedAdapter);
    }
}
