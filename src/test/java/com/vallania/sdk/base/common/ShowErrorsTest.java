/*
 * Checks that show calls the SDK refuses still reach the host, as show failures carrying distinct
 * codes, for a rewarded placement and an interstitial placement. Each half initialises through
 * SdkTestHost and registers a recording listener through ShowHost. It then triggers its refusals
 * and idles the main looper until the expected number of entries has arrived, and only then
 * compares the ordered list.
 */
package com.vallania.sdk.base.common;

import static org.junit.Assert.assertEquals;

import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.vallania.sdk.ads.interstitialads.DravivanInterstitialVideoAd;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.ShowHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** AdController.show's refusals, each reaching the host's listener as a show failure. */
@RunWith(RobolectricTestRunner.class)
public class ShowErrorsTest {

    @Test
    public void showFailuresReachTheListenerWithTheirCodes() throws Exception {
        SdkTestHost.initialize("errors-key", VallaniaLog.LogLevel.NONE, false);
        // nothing loaded for the placement; then the SDK not initialised
        List<String> rewarded = ShowHost.listenRewarded("1007");
        RewardedVideoAd.showAd("1007");
        SdkTestHost.await(() -> rewarded.size() == 1);
        // Clearing the flag directly makes the SDK look uninitialised without another init round,
        // so the second refusal differs from the first in that state alone.
        VallaNiaAds.sSdkInitialized.set(false);
        RewardedVideoAd.showAd("1007");
        SdkTestHost.await(() -> rewarded.size() == 2);
        assertEquals(Arrays.asList("onRewardedVideoAdShowFailed 30101", "onRewardedVideoAdShowFailed 30108"), rewarded);

        // Initialising again restores the flag cleared above before the interstitial half starts.
        SdkTestHost.initialize("errors-key", VallaniaLog.LogLevel.NONE, false);
        List<String> interstitial = ShowHost.loadInterstitial("1002");
        DravivanInterstitialVideoAd ad = DravivanSDKManager.createInterstitialVideoAd(SdkContextHolder.getInstance().getContext(), "1002");
        DravivanIds another = new DravivanIds();
        another.setUnitId("1001");
        // ids of another placement; no ids
        ad.show(another);
        ad.show(null);
        SdkTestHost.await(() -> interstitial.size() == 2);
        assertEquals(Arrays.asList("onAdDisplayFailed 30112", "onAdDisplayFailed 30113"), interstitial);
    }
}
