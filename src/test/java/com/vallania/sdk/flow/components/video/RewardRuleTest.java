/*
 * Tests the exit-confirm dialog of a rewarded video. Before each test, unit 1001 is loaded with a
 * 15 s video and shown, 6 s are played and close is tapped, which leaves the dialog open. Each
 * test then picks one button of the dialog and compares the host's callbacks in order.
 */
package com.vallania.sdk.flow.components.video;

import static org.junit.Assert.assertEquals;

import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.ShowHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

/**
 * The rewarded video's reward rule and its exit-confirm dialog: closed before the reward time
 * (10 s of the stand-in's 15 s video, closable from 5 s), the dialog asks; closing gives no reward,
 * continuing plays on to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardRuleTest {

    private AdServer server;
    private List<String> calls;
    private ShowHost show;

    @Before
    public void showRewardedUntilItsCloseButton() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("reward-key", VallaniaLog.LogLevel.NONE, false);
        calls = ShowHost.loadRewarded("1001");
        // Must run before the show starts, so that the media player plays the cached file for 15
        // 000 ms.
        ShowHost.videoLasts(server.baseUrl() + "/media/1001.mp4", 15_000);
        RewardedVideoAd.showAd("1001");
        show = ShowHost.open();
        // 6 s is past the 5 s at which close becomes usable but short of the 10 s reward time, so
        // the tap opens the dialog.
        show.play(6_000);
        show.tap(R.id.ad_close);
    }

    @Test
    public void closedBeforeTheRewardTimeGetsNoReward() {
        // Confirming skips the video to its end card, whose close button finishes the activity.
        show.tapInDialog(R.id.dialog_confirm_close);
        show.tap(R.id.ad_close);
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted", "onRewardedAdSkip",
                "onRewardedEndCardShow", "onRewardedVideoAdClosed"), calls);
    }

    @Test
    public void continuingFromTheExitConfirmPlaysOnToTheReward() {
        show.tapInDialog(R.id.dialog_continue_watch);
        // About 6 + 3 = 9 s of video have played, still under 10 s, so there is no reward yet; two
        // more seconds reach about 11 s, which grants it.
        show.play(3_000);
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted"), calls);
        show.play(2_000);
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted",
                "onRewardedVideoAdRewarded(Coins, 10)"), calls);
    }
}
