/*
 * Drives a rewarded and an interstitial video through their public facades and checks the listener
 * calls and tracking pixels that result. Each test loads a placement, counts the requests already
 * received, fixes the media length with ShowHost.videoLasts and then shows the ad. After that,
 * play advances the clock and tap presses buttons by id. Pixel checks look only at requests after
 * that count, so traffic from loading is ignored.
 */
package com.dravivan.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.flow.components.ShowHost;
import com.vallania.sdk.flow.components.TemplatePlayComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import adserver.AdServer;

/** Rewarded and interstitial video ads shown through the public facades; ShowHost plays the device. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowTest {

    private AdServer server;

    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("show-key", VallaniaLog.LogLevel.NONE, false);
    }

    /** The paths of the requests the stand-in received after the first seen ones. */
    List<String> receivedSince(int seen) {
        List<AdServer.Received> received = server.received();
        // The seen count must not exceed the current number of requests, or subList throws; with 5
        // seen and 12 received, it returns the paths of requests 5 to 11.
        return received.subList(seen, received.size()).stream().map(AdServer.Received::path).collect(Collectors.toList());
    }

    @Test
    public void rewardedVideoPlaysGrantsItsRewardShowsItsEndCardAndCloses() {
        List<String> calls = ShowHost.loadRewarded("1001");
        // Counted after loading and before showing, so the pixel checks below see only what the
        // show caused.
        int seen = server.received().size();
        ShowHost.videoLasts(server.baseUrl() + "/media/1001.mp4", 15_000);
        RewardedVideoAd.showAd("1001");
        ShowHost show = ShowHost.open();
        show.play(3_000);
        show.tap(R.id.cta_button);
        // 3 s plus 13 s is 16 s, past the 15 s set by videoLasts, so the video reaches its end;
        // the reward callback comes before the completed one.
        show.play(13_000);
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted", "onRewardedVideoAdClicked",
                "onRewardedVideoAdRewarded(Coins, 10)", "onRewardedVideoAdCompleted"), calls);
        // The first close leaves the video for the end card, whose CTA adds a second click
        // callback; only the second close ends the ad.
        show.tap(R.id.ad_close);
        show.tap(R.id.endcard_cta_button);
        show.tap(R.id.ad_close);
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted", "onRewardedVideoAdClicked",
                "onRewardedVideoAdRewarded(Coins, 10)", "onRewardedVideoAdCompleted", "onRewardedEndCardShow",
                "onRewardedVideoAdClicked", "onRewardedVideoAdClosed"), calls);
        for (String pixel : new String[]{"imp", "start", "q1", "mid", "q3", "complete", "click", "reward"}) {
            SdkTestHost.await(() -> receivedSince(seen).contains("/track/" + pixel + "/1001"));
        }
        // The reward pixel carries the reward amount 10 as the last query parameter.
        assertTrue(server.received().stream().anyMatch(r -> r.path().equals("/track/reward/1001") && r.query().endsWith("&amount=10")));
    }

    @Test
    public void interstitialVideoClosedEarlyIsSkippedAndShowsItsCompanionEndCard() {
        List<String> calls = ShowHost.loadInterstitial("1002");
        int seen = server.received().size();
        ShowHost.videoLasts(server.baseUrl() + "/media/1002.mp4", 15_000);
        InterstitialAd.showAd("1002");
        ShowHost show = ShowHost.open();
        show.play(1_000);
        // the user leaves the ad for a moment: the video waits and then plays on
        BaseVideoView video = ((TemplatePlayComponent) show.activity.activeComponent).videoPresenter.videoView;
        show.controller.pause();
        show.play(0);
        // Pausing through the show's controller stops the player and resuming starts it again, so
        // a short absence does not end the video.
        assertFalse(video.player.isPlaying());
        show.controller.resume();
        show.play(0);
        assertTrue(video.player.isPlaying());
        show.companionPageLoaded();
        show.tap(R.id.cta_button);
        show.play(5_000);
        // Six of the fifteen seconds have played, one before the pause and five after the click;
        // closing now yields onAdSkip, the expected pixels stop at q1 and no complete pixel is
        // sent.
        show.tap(R.id.ad_close);
        show.view(R.id.endcard_container);
        show.play(6_000);
        show.tap(R.id.ad_close);
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("onAdDisplayed", "onAdClicked", "onAdSkip", "onEndCardShow", "onAdClosed"), calls);
        for (String pixel : new String[]{"imp", "start", "q1", "click", "endcard"}) {
            SdkTestHost.await(() -> receivedSince(seen).contains("/track/" + pixel + "/1002"));
        }
        assertFalse(receivedSince(seen).contains("/track/complete/1002"));
    }
}
