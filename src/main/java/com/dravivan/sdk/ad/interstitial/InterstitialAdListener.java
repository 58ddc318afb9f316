/*
 * Each of the nine events here is a pair of no-op default overloads, so a host implements only
 * what it needs and the rest are ignored. The failure pairs differ in error type: the unit-id form
 * gets the public Error with its code and message, and the DravivanIds form gets a ComponentError.
 * Each overload is its own method, so a host that must handle both kinds of caller overrides both.
 */
package com.dravivan.sdk.ad.interstitial;

import com.dravivan.sdk.ad.utils.error.Error;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * The host's listener for the interstitial ads of a placement; each event comes by unit id and by
 * {@link DravivanIds}. Implement the ones you need.
 */
public interface InterstitialAdListener {
    default void onAdStart(String unitId) {
    }

    default void onAdStart(DravivanIds ids) {
    }

    default void onAdLoadSuccess(String unitId) {
    }

    default void onAdLoadSuccess(DravivanIds ids) {
    }

    default void onAdLoadFailed(String unitId, Error error) {
    }

    default void onAdLoadFailed(DravivanIds ids, ComponentError error) {
    }

    default void onAdDisplayed(String unitId) {
    }

    default void onAdDisplayed(DravivanIds ids) {
    }

    default void onAdDisplayFailed(String unitId, Error error) {
    }

    default void onAdDisplayFailed(DravivanIds ids, ComponentError error) {
    }

    default void onAdClicked(String unitId) {
    }

    default void onAdClicked(DravivanIds ids) {
    }

    default void onAdSkip(String unitId) {
    }

    default void onAdSkip(DravivanIds ids) {
    }

    default void onEndCardShow(String unitId) {
    }

    default void onEndCardShow(DravivanIds ids) {
    }

    default void onAdClosed(String unitId) {
    }

    default void onAdClosed(DravivanIds ids) {
    }
}
