/*
 * Tests the rewarded adapter and its listener by having CallRecorder turn each call on the host's
 * RewardedVideoAdListener into a string and comparing the whole list in order. The adapter test
 * checks the order of load validation, that a show fails before a load, and that availability
 * turns true only after queued main-thread work runs. The listener test checks how load-failure
 * statuses map to error types and messages.
 */
package com.ironsource.adapters.inmobi.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.vallania.sdk.example.CallRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InMobiRewardedTest {
    /**
     * JUnit builds a new test object for each method, so each test starts with an empty calls list
     * and expects its whole call sequence from the start.
     */
    private final CallRecorder host = new CallRecorder();
    private final RewardedVideoAdListener listener = host.of(RewardedVideoAdListener.class);

    @Test
    public void adapterChecksServerDataThenPlacementAndIsAvailableOnlyOnceLoadedOnTheMainThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InMobiRewardedAdapter adapter = new InMobiRewardedAdapter(new NetworkSettings("InMobi"));
        AdData ad = new AdData("bid", Map.of("placementId", "55"));

        // Null server data fails with the serverData message even though placement "x" would also
        // fail, so server data is checked before the placement.
        adapter.loadAd(new AdData(null, Map.of("placementId", "x")), activity, listener);
        // With a bid present the placement check is reached, and "x" is rejected where "55" below
        // is accepted.
        adapter.loadAd(new AdData("bid", Map.of("placementId", "x")), activity, listener);
        // Showing before any successful load reports a show failure with code 1000, not a load
        // failure.
        adapter.showAd(ad, activity, listener);
        adapter.loadAd(ad, activity, listener);
        // The load has not finished yet: the ad is not available, and onAdLoadSuccess is recorded
        // only once idle() runs the queued main-looper work.
        assertFalse(adapter.isAdAvailable(ad));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isAdAvailable(ad));
        // destroyAd clears availability without calling the listener, since the expected list ends
        // at onAdLoadSuccess.
        adapter.destroyAd(ad);
        assertFalse(adapter.isAdAvailable(ad));

        assertEquals(Arrays.asList(
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, Missing params - serverData)",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, Missing params - placementId)",
                "onAdShowFailed(1000, InMobi rewarded video ad is not ready)",
                "onAdLoadSuccess()"), host.calls);
    }

    @Test
    public void listenerMapsOnlyNoFillToNoFillAndFallsBackToTheStatusCodeText() {
        InMobiRewardedListener inMobi = new InMobiRewardedListener(listener);
        InMobiInterstitial ad = new InMobiInterstitial(null, 1L, inMobi);

        // NO_FILL with a null message maps to the no-fill type and uses the status code's name as
        // text; INTERNAL_ERROR maps to internal and keeps its message "oops"; both report 1000.
        inMobi.onAdLoadFailed(ad, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, null));
        inMobi.onAdLoadFailed(ad, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR, "oops"));

        assertEquals(Arrays.asList("onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 1000, NO_FILL)",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1000, oops)"), host.calls);
    }
}
