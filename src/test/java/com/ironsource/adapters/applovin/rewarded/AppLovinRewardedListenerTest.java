/*
 * Checks that AppLovinRewardedListener forwards AppLovin events to the recorded
 * RewardedVideoAdListener and updates its adapter through a WeakReference.
 */
package com.ironsource.adapters.applovin.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.applovin.sdk.AppLovinAd;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.vallania.sdk.example.CallRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLovinRewardedListenerTest {

    @Test
    public void storesTheLoadedAdRewardsOnlyAFullWatchAndClearsAvailabilityOnFailure() {
        CallRecorder host = new CallRecorder();
        AppLovinRewardedAdapter adapter = new AppLovinRewardedAdapter();
        AppLovinRewardedListener listener = new AppLovinRewardedListener(host.of(RewardedVideoAdListener.class), new WeakReference<>(adapter));
        AppLovinAd ad = host.of(AppLovinAd.class);

        // The received ad is stored on the adapter and reported as a load success.
        listener.adReceived(ad);
        assertSame(ad, adapter.loadedAd);
        // Both playback ends report onAdEnded, but only the one at 100 percent and fully watched
        // adds onAdRewarded.
        listener.videoPlaybackEnded(ad, 50.0, false);
        listener.videoPlaybackEnded(ad, 100.0, true);
        // A receive failure reports no fill with the same code and message, and leaves
        // rewardedAdAvailable false.
        listener.failedToReceiveAd(204);

        assertFalse(adapter.rewardedAdAvailable);
        assertEquals(Arrays.asList("onAdLoadSuccess()", "onAdEnded()", "onAdEnded()", "onAdRewarded()",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 204, AppLovin error 204)"), host.calls);
    }
}
