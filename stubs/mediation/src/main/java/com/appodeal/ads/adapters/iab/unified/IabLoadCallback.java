package com.appodeal.ads.adapters.iab.unified;

import android.content.Context;

import com.appodeal.ads.networking.LoadingError;

/** Stand-in for the Appodeal IAB adapter's load callback (vendor internal type). */
public interface IabLoadCallback {
    void onLoaded(Context context, Object data);

    void onLoadFailed(LoadingError error);
}
