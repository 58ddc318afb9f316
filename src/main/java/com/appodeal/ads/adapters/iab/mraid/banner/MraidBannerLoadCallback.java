/*
 * Bridges an IAB load result into a banner load. On success, the loaded data is passed with the
 * stored params and callback to the adapter's MRAID unified adapter. On failure, the error goes
 * straight to the banner callback.
 */
package com.appodeal.ads.adapters.iab.mraid.banner;

import android.content.Context;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedAdapter;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedData;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedHolder;
import com.appodeal.ads.adapters.iab.unified.IabLoadCallback;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;

public final class MraidBannerLoadCallback implements IabLoadCallback {

    public final MraidBannerAdapter adapter;
    public final UnifiedBannerCallback callback;
    public final UnifiedBannerParams params;

    public MraidBannerLoadCallback(MraidBannerAdapter adapter, UnifiedBannerParams params, UnifiedBannerCallback callback) {
        this.adapter = adapter;
        this.params = params;
        this.callback = callback;
    }

    @Override // com.appodeal.ads.adapters.iab.unified.IabLoadCallback
    public final void onLoaded(Context context, Object data) {
        // The adapter is read as an MraidUnifiedHolder, and that holder's unifiedAdapter performs
        // the banner load.
        MraidUnifiedHolder mraidUnifiedHolder = this.adapter;
        UnifiedBannerParams unifiedBannerParams = this.params;
        UnifiedBannerCallback unifiedBannerCallback = this.callback;
        MraidUnifiedAdapter mraidUnifiedAdapter = mraidUnifiedHolder.unifiedAdapter;
        // The cast requires data to be MraidUnifiedData. Anything else throws before the callback
        // hears about it.
        mraidUnifiedAdapter.loadBanner(context, unifiedBannerParams, (MraidUnifiedData) data, unifiedBannerCallback);
    }

    @Override // com.appodeal.ads.adapters.iab.unified.IabLoadCallback
    public final void onLoadFailed(LoadingError error) {
        // The adapter is not involved on failure; the error reaches the callback unchanged.
        this.callback.onAdLoadFailed(error);
    }
}
