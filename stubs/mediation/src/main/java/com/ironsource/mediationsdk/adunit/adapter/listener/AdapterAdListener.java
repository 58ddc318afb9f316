package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

import java.util.Map;

/** Stand-in for the ironSource mediation SDK (host program): what each ad listener is told; the host implements it. */
public interface AdapterAdListener {
    void onAdLoadSuccess();

    void onAdLoadSuccess(Map<String, Object> extraData);

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdShowFailed(int errorCode, String errorMessage);
}
