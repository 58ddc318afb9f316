/*
 * Checks how BidMachineRewardedListener reports BidMachine load and expiry events to the recorded
 * RewardedVideoAdListener.
 */
package com.ironsource.adapters.bidmachine.rewarded;

import static org.junit.Assert.assertEquals;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.vallania.sdk.example.CallRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.bidmachine.AuctionResult;
import io.bidmachine.rewarded.RewardedAd;

@RunWith(RobolectricTestRunner.class)
public class BidMachineRewardedListenerTest {

    @Test
    public void creativeIdGoesAlongOnlyWhenPresentAndAnExpiredAdIsALoadFailure() {
        CallRecorder host = new CallRecorder();
        BidMachineRewardedListener listener = new BidMachineRewardedListener(host.of(RewardedVideoAdListener.class));

        // The creative id is passed as an extra only when it is non-empty; an empty id or a null
        // auction result gives a bare success.
        listener.onAdLoaded(new RewardedAd(new AuctionResult("c-1")));
        listener.onAdLoaded(new RewardedAd(new AuctionResult("")));
        listener.onAdLoaded(new RewardedAd(null));
        // Expiry is reported as an internal load failure with code 1001 and the message Ad
        // expired.
        listener.onAdExpired(new RewardedAd(null));

        assertEquals(Arrays.asList("onAdLoadSuccess({creativeId=c-1})", "onAdLoadSuccess()", "onAdLoadSuccess()",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1001, Ad expired)"), host.calls);
    }
}
