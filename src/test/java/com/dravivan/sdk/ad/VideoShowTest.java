package com.dravivan.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.dravivan.sdk.ad.video.RewardedVideoListener;
import com.vallania.sdk.R;
import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.ShowHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

/** Issue 7: rewarded and interstitial video ads shown through the public facades; ShowHost plays the device. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowTest {

    private AdServer server;

    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("show-key", VallaniaLog.LogLevel.NONE, false);
    }

    /** Sets a listener on the rewarded placement that records the callbacks it gets, and loads it. */
    static List<String> loadRewarded(String unitId) {
        List<String> calls = new CopyOnWriteArrayList<>();
        RewardedVideoAd.setAdListener(unitId, new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String id) {
                calls.add("loaded");
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String id, Error error) {
                calls.add("loadFailed " + error.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdShowed(String id) {
                calls.add("showed");
            }

            @Override
            public void onRewardedVideoAdStarted(DravivanIds ids) {
                calls.add("started");
            }

            @Override
            public void onRewardedVideoAdShowFailed(String id, Error error) {
                calls.add("showFailed " + error.getErrorCode());
            }

            @Override
            public void onRewardedVideoAdClicked(String id) {
                calls.add("clicked");
            }

            @Override
            public void onRewardedVideoAdCompleted(String id) {
                calls.add("completed");
            }

            @Override
            public void onRewardedEndCardShow(DravivanIds ids) {
                calls.add("endCardShow");
            }

            @Override
            public void onRewardedAdSkip(String id) {
                calls.add("skip");
            }

            @Override
            public void onRewardedVideoAdRewarded(DravivanIds ids, DravivanRewardInfo info) {
                calls.add("rewarded " + info.getRewardName() + " " + info.getRewardAmount());
            }

            @Override
            public void onRewardedVideoAdClosed(String id) {
                calls.add("closed");
            }
        });
        RewardedVideoAd.loadAd(unitId);
        SdkTestHost.await(() -> !calls.isEmpty());
        assertEquals("loaded", calls.remove(0));
        return calls;
    }

    @Test
    public void rewardedVideoPlaysGrantsItsRewardShowsItsEndCardAndCloses() {
        List<String> calls = loadRewarded("1001");
        ShowHost.videoLasts(server.baseUrl() + "/media/1001.mp4", 15_000);
        RewardedVideoAd.showAd("1001");
        ShowHost show = ShowHost.open();
        show.play(3_000);
        show.tap(R.id.cta_button);
        show.play(13_000);
        assertEquals(Arrays.asList("showed", "started", "clicked", "rewarded Coins 10", "completed"), calls);
        show.tap(R.id.ad_close);
        show.tap(R.id.endcard_cta_button);
        show.tap(R.id.ad_close);
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("showed", "started", "clicked", "rewarded Coins 10", "completed", "endCardShow",
                "clicked", "closed"), calls);
        for (String pixel : new String[]{"imp", "start", "q1", "mid", "q3", "complete", "click", "reward"}) {
            SdkTestHost.await(() -> !server.received("/track/" + pixel + "/1001").isEmpty());
        }
        assertTrue(server.received("/track/reward/1001").get(0).query().equals("amount=10"));
    }
}
