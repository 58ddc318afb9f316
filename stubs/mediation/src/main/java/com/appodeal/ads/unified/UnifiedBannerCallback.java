package com.appodeal.ads.unified;

import android.view.View;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData;
import com.appodeal.ads.networking.LoadingError;

import org.json.JSONObject;

/** Stand-in for the Appodeal SDK's banner callback (host program): the host implements it. */
public interface UnifiedBannerCallback {
    void onAdLoaded(View view, int heightDp, ImpressionLevelData impressionLevelData);

    void onAdLoadFailed(LoadingError error);

    void onAdditionalInfoLoaded(JSONObject auctionData);

    void onAdShowFailed(ShowError error);

    void onAdClicked();

    void onAdRevenueReceived(ImpressionLevelData impressionLevelData);

    void onAdExpired();
}
