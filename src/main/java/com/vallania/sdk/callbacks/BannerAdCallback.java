package com.vallania.sdk.callbacks;

import android.view.View;

import com.vallania.sdk.base.common.DravivanIds;

/**
 * The callback of a banner ad: a load hands over the banner's view, and a click can leave the app.
 */
public interface BannerAdCallback extends AdCallback {
    void onAdComplete(DravivanIds ids, View view);

    void onLeaveApp(DravivanIds ids);
}
