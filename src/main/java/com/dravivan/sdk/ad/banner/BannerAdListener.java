/*
 * Every callback has an empty default body, so events a host does not override are dropped. The
 * unit-id failure overloads carry the public Error, while the DravivanIds ones carry a
 * ComponentError. Overloads are separate methods, so overriding one form does not route calls of
 * the other to it.
 */
package com.dravivan.sdk.ad.banner;

import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * The host's listener for a {@link BannerAd}; each event comes by unit id and by
 * {@link DravivanIds}. Implement the ones you need.
 */
public interface BannerAdListener {
    default void onBannerAdReady(String unitId, BannerAd bannerAd) {
    }

    default void onBannerAdReady(DravivanIds ids, BannerAd bannerAd) {
    }

    default void onBannerAdReady(DravivanIds ids) {
    }

    default void onBannerAdFailed(String unitId, Error error) {
    }

    default void onBannerAdFailed(DravivanIds ids, ComponentError error) {
    }

    default void onBannerAdShow(String unitId) {
    }

    default void onBannerAdShow(DravivanIds ids) {
    }

    default void onBannerAdShowFailed(String unitId, Error error) {
    }

    default void onBannerAdShowFailed(DravivanIds ids, ComponentError error) {
    }

    default void onBannerAdClicked(String unitId) {
    }

    default void onBannerAdClicked(DravivanIds ids) {
    }

    default void onBannerAdClosed(String unitId) {
    }

    default void onBannerAdClosed(DravivanIds ids) {
    }

    /**
     * Leaving the app has only the DravivanIds form; no unit-id overload exists for it.
     */
    default void onBannerAdLeaveApp(DravivanIds ids) {
    }
}
