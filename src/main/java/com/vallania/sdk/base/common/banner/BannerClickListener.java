/*
 * Forwards taps on the ad's web view to the owning BannerAdView's current listener as onClick, and
 * does nothing when no listener is set.
 */
package com.vallania.sdk.base.common.banner;

import android.view.View;

/**
 * 视图点击回调
 */
public final class BannerClickListener implements View.OnClickListener {

    public final BannerAdView owner;

    public BannerClickListener(BannerAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        BannerCallback listener = owner.listener;
        if (listener != null) {
            listener.onClick();
        }
    }
}
