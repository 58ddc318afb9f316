/*
 * Connects an IAB load result to interstitial loading. Success passes the loaded data, params and
 * callback to the adapter's unified MRAID adapter. Failure reports the error directly.
 */
package com.appodeal.ads.adapters.iab.mraid.interstitial;

import android.content.Context;

import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedData;
import com.appodeal.ads.adapters.iab.unified.IabLoadCallback;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;

public final class MraidInterstitialLoadCallback implements IabLoadCallback {

    public final MraidInterstitialAdapter adapter;
    public final UnifiedInterstitialCallback callback;
    public final UnifiedInterstitialParams params;

    public MraidInterstitialLoadCallback(MraidInterstitialAdapter adapter, UnifiedInterstitialParams params, UnifiedInterstitialCallback callback) {
        this.adapter = adapter;
        this.params = params;
        this.callback = callback;
    }

    @Override // com.appodeal.ads.adapters.iab.unified.IabLoadCallback
    public final void onLoaded(Context context, Object data) {
        MraidInterstitialAdapter mraidInterstitialAdapter = this.adapter;
        UnifiedInterstitialParams unifiedInterstitialParams = this.params;
        UnifiedInterstitialCallback unifiedInterstitialCallback = this.callback;
        // data must be MraidUnifiedData, or the cast throws before the callback is told anything.
        // From here, the unified adapter reports results through the callback.
        mraidInterstitialAdapter.unifiedAdapter.loadInterstitial(context, unifiedInterstitialParams, (MraidUnifiedData) data, unifiedInterstitialCallback);
    }

    @Override // com.appodeal.ads.adapters.iab.unified.IabLoadCallback
    public final void onLoadFailed(LoadingError error) {
        // The LoadingError reaches the interstitial callback as-is, with no retry and no adapter
        // call.
        this.callback.onAdLoadFailed(error);
    }
}
