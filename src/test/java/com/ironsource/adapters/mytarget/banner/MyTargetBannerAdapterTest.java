/*
 * Tests the banner adapter's load checks by recording its BannerAdListener calls through
 * CallRecorder. Four loads each change one input: the slot id, the banner size, the bid and, last,
 * a load where all three are accepted. The expected list shows which check fails first and its
 * error code.
 */
package com.ironsource.adapters.mytarget.banner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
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
public class MyTargetBannerAdapterTest {

    @Test
    public void loadFailsOnABadSlotAnUnsupportedSizeOrNoBidAndElseLoadsTheViewAtItsSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CallRecorder host = new CallRecorder();
        BannerAdListener listener = host.of(BannerAdListener.class);
        MyTargetBannerAdapter adapter = new MyTargetBannerAdapter(new NetworkSettings("MyTarget"));

        // Slot "x1" fails with the parsing message and code 1002, before size or bid come into
        // play.
        adapter.loadAd(new AdData("bid", Map.of("slotId", "x1")), activity, new ISBannerSize("BANNER"), listener);
        // A valid slot and bid with LEADERBOARD fail as an unsupported size, with code 1000 rather
        // than 1002.
        adapter.loadAd(new AdData("bid", Map.of("slotId", "7")), activity, new ISBannerSize("LEADERBOARD"), listener);
        // An empty bid string counts as empty server data, code 1002.
        adapter.loadAd(new AdData("", Map.of("slotId", "7")), activity, new ISBannerSize("BANNER"), listener);
        // RECTANGLE is accepted, and success hands over the banner view together with its layout
        // params.
        adapter.loadAd(new AdData("bid", Map.of("slotId", "7")), activity, new ISBannerSize("RECTANGLE"), listener);

        assertEquals(Arrays.asList(
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, error parsing placement)",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1000, Unsupported banner size)",
                "onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, serverData is empty)",
                "onAdLoadSuccess(MyTargetView, LayoutParams)"), host.calls);
    }
}
