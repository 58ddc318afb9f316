package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.components.nativead.NativeAdResult;

/**
 * The callback of a native ad: a loaded ad comes with its result, whose views the host registers
 * with NativeAd.registerView.
 */
public interface NativeAdCallback extends AdCallback {
    void onAdComplete(DravivanIds ids, NativeAdResult result);
}
