/*
 * Tests the interstitial listener, which forwards load results to the host's listener and, through
 * a weak reference, resets the adapter's availability flag. One success and two failures check the
 * error-code mapping and the flag.
 */
package com.ironsource.adapters.pangle.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.vallania.sdk.example.CallRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PangleInterstitialListenerTest {

    @Test
    public void code20001IsNoFillAnyOtherInternalAndAFailureClearsAvailability() {
        CallRecorder host = new CallRecorder();
        PangleInterstitialAdapter adapter = new PangleInterstitialAdapter();
        // The listener holds the adapter only weakly, so it can update the availability flag
        // without keeping the adapter alive.
        PangleInterstitialListener listener = new PangleInterstitialListener(host.of(InterstitialAdListener.class), new WeakReference<>(adapter));

        listener.onAdLoaded(new PAGInterstitialAd());
        // Code 20001 maps to no fill and 40000 maps to internal; both keep their code and message.
        listener.onError(20001, "no fill");
        listener.onError(40000, "timeout");

        // The failures after the success leave the adapter's flag false.
        assertFalse(adapter.interstitialAdAvailability);
        assertEquals(Arrays.asList("onAdLoadSuccess()", "onAdLoadFailed(ADAPTER_ERROR_TYPE_NO_FILL, 20001, no fill)",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 40000, timeout)"), host.calls);
    }
}
