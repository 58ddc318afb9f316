/*
 * Adapts IabAdCallback for native ads by forwarding each ad event to a Kotlin function. Load and
 * dismiss notifications do nothing.
 */
package com.appodeal.ads.adapters.iab.appodeal.native_ad;

import com.appodeal.ads.adapters.iab.utils.IabAdCallback;
import com.appodeal.ads.adapters.iab.utils.IabAdEvent;

import kotlin.jvm.functions.Function1;

public final class NativeAdCallbackAdapter implements IabAdCallback {

    public final Function1 listener;

    public NativeAdCallbackAdapter(Function1 listener) {
        this.listener = listener;
    }

    @Override // com.appodeal.ads.adapters.iab.utils.IabAdCallback
    public final void onAdLoaded() {
    }

    @Override // com.appodeal.ads.adapters.iab.utils.IabAdCallback
    public final void onAdEvent(IabAdEvent event) {
        // The function's return value is discarded. The listener must not be null, or the first
        // event throws.
        this.listener.invoke(event);
    }

    @Override // com.appodeal.ads.adapters.iab.utils.IabAdCallback
    public final void onAdDismissed() {
    }
}
