/*
 * Plays ads whose screen is an HTML page driven through the SDK's JavaScript bridge, with
 * HybridPage wrapping that page. Each test loads a placement with ShowHost, shows it through the
 * public RewardedVideoAd or InterstitialAd facade and wraps the opened show in a HybridPage. It
 * then sends one-way messages with post and synchronous calls with call, whose replies are JSON,
 * while play advances the show's clock. Assertions compare the host listener calls in order, and
 * wait for the tracking and event requests the AdServer receives, because those arrive
 * asynchronously.
 */
package com.dravivan.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.ShowHost;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

/** Hybrid HTML templates and end-card templates, their page played through the bridge (HybridPage). */
@RunWith(RobolectricTestRunner.class)
public class HybridShowTest {

    private AdServer server;

    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("hybrid-key", VallaniaLog.LogLevel.NONE, false);
    }

    private static String urls(String url) {
        return URLEncoder.encode("[\"" + url + "\"]", StandardCharsets.UTF_8);
    }

    @Test
    public void hybridRewardedAdShowsItsPageWhichDrivesTheAd() throws Exception {
        List<String> calls = ShowHost.loadRewarded("1101");
        RewardedVideoAd.showAd("1101");
        HybridPage page = HybridPage.in(ShowHost.open());
        ShowHost show = page.show;
        assertEquals("https://cta.local/12990001/", page.url());
        assertTrue(page.html().contains("page.flow = 'video';"));
        assertTrue(page.html().contains("\"reward_name\":\"Coins\""));
        show.view(R.id.close_layout);
        // Readiness must come first: in aPageThatStaysSilentFallsBack a page that never posts
        // onWebReady fails before any impression.
        page.post("onWebReady");
        page.post("notify?event=videoStart");
        page.post("imp");
        // The tracker message makes the SDK request the listed URL; that /track/h5/1101 request is
        // awaited at the end of the test.
        page.post("tracker?type=imp&urls=" + urls(server.baseUrl() + "/track/h5/1101"));
        page.play(3_000);
        page.post("notify?event=videoComplete");
        page.post("clearCloseCountDown");
        show.view(R.id.ad_close);
        // After completion, reward answers success and yields onRewardedVideoAdRewarded(Coins, 10)
        // and the reward pixel; once the page has fallen silent, the same call answers code 105
        // instead.
        assertEquals("{\"success\":true}", page.call("reward"));
        page.post("close");
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted", "onRewardedVideoAdCompleted",
                "onRewardedVideoAdRewarded(Coins, 10)", "onRewardedVideoAdClosed"), calls);
        // Each pixel is awaited in turn, since the requests are sent off the test thread and may
        // still be in flight when the callbacks are checked.
        for (String pixel : new String[]{"imp", "h5", "reward"}) {
            SdkTestHost.await(() -> !server.received("/track/" + pixel + "/1101").isEmpty());
        }
    }

    @Test
    public void theBridgeMethodsDoTheirJobs() throws Exception {
        List<String> calls = ShowHost.loadRewarded("1101");
        RewardedVideoAd.showAd("1101");
        HybridPage page = HybridPage.in(ShowHost.open());
        ShowHost show = page.show;
        page.post("onWebReady");
        page.post("imp");
        assertEquals("{\"success\":true}", page.call("viewVisibility?type=advertising&isVisibility=0"));
        assertEquals(View.GONE, show.activity.findViewById(R.id.vallania_icon).getVisibility());
        // While the video is paused, six seconds of clock do not bring up the close button; after
        // resumeVideo another six seconds do, so paused time does not count toward it.
        assertEquals("{\"success\":true}", page.call("pauseVideo"));
        page.play(6_000);
        assertEquals(false, show.activity.findViewById(R.id.ad_close).isShown());
        assertEquals("{\"success\":true}", page.call("resumeVideo"));
        page.play(6_000);
        show.view(R.id.ad_close);
        assertEquals("{\"success\":true}", page.call("seek?time=3"));
        // An invalid argument is reported in the JSON reply, here code 104, rather than thrown.
        assertEquals(104, new JSONObject(page.call("seek?time=-1")).getInt("code"));
        // getV3Params gives the page the ad request: its URL on the server's /ad path and a body
        // whose pid is the placement id.
        JSONObject v3 = new JSONObject(page.call("getV3Params"));
        assertEquals(server.baseUrl() + "/ad", v3.getString("url"));
        assertEquals(1101, v3.getJSONObject("body").getInt("pid"));
        JSONObject download = new JSONObject(page.call("download?resourceList=" + urls(server.baseUrl() + "/media/extra.png")));
        assertTrue(download.getBoolean("success"));
        // The data parameter is the URL-encoded JSON {"level":3}; the metric reaches the server as
        // the h5_metric event.
        assertEquals("{\"success\":true}", page.call("metrics?eventName=h5_metric&data=%7B%22level%22%3A3%7D"));
        assertEquals("{\"success\":true}", page.call("navClick"));
        // An unknown event answers code 104 and an unknown bridge method code 100, so the two
        // failures carry different codes.
        assertEquals(104, new JSONObject(page.call("notify?event=unknown")).getInt("code"));
        assertEquals(100, new JSONObject(page.call("noSuchMethod")).getInt("code"));
        // A CTA click from the page counts as the ad click: onRewardedVideoAdClicked, the
        // hybrid_template_click event and the click pixel follow it, and no completed or rewarded
        // callback appears.
        page.post("onHybridClick?type=ctaView&offerId=o1&currentFlow=video");
        page.post("closeAd");
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted", "onRewardedVideoAdClicked",
                "onRewardedVideoAdClosed"), calls);
        SdkTestHost.await(() -> server.events().contains("h5_metric") && server.events().contains("hybrid_template_click"));
        SdkTestHost.await(() -> !server.received("/track/click/1101").isEmpty() && !server.received("/media/extra.png").isEmpty());
    }

    @Test
    public void endCardTemplateShowsAfterTheVideo() throws Exception {
        List<String> calls = ShowHost.loadInterstitial("1102");
        // The video lasts six seconds, so seven seconds of play reach its end and the close tap
        // leads to the end-card page rather than closing the ad.
        ShowHost.videoLasts(server.baseUrl() + "/media/1102.mp4", 6_000);
        InterstitialAd.showAd("1102");
        ShowHost show = ShowHost.open();
        show.play(7_000);
        show.tap(R.id.ad_close);
        HybridPage page = HybridPage.in(show);
        assertEquals("https://cta.local/26990001/", page.url());
        assertTrue(page.html().contains("\"ec_template\":{\"template_id\":26990001"));
        assertTrue(page.html().contains("page.flow = 'endcard1';"));
        page.post("onWebReady");
        page.post("tracker?type=endcard&urls=" + urls(server.baseUrl() + "/track/ec/1102"));
        page.post("onHybridClick?type=ctaView");
        page.post("close");
        show.destroyWhenFinished();
        assertEquals(Arrays.asList("onAdDisplayed", "onEndCardShow", "onAdClicked", "onAdClosed"), calls);
        SdkTestHost.await(() -> !server.received("/track/ec/1102").isEmpty() && !server.received("/track/click/1102").isEmpty());
    }

    @Test
    public void aPageThatStaysSilentFallsBack() throws Exception {
        // the readiness guard: the page never tells it is ready, so the show fails before any impression
        List<String> calls = ShowHost.loadInterstitial("1103");
        InterstitialAd.showAd("1103");
        ShowHost show = ShowHost.open();
        // Nothing is posted to the page; after four seconds the show fails with code 10001 and
        // never reports display, yet the close button still ends it.
        HybridPage.in(show);
        show.play(4_000);
        assertEquals(Arrays.asList("onAdDisplayFailed 10001"), calls);
        show.tap(R.id.ad_close);
        show.destroyWhenFinished();

        // the heartbeat: the page stops answering after its impression; it can grant no reward then
        List<String> rewarded = ShowHost.loadRewarded("1101");
        RewardedVideoAd.showAd("1101");
        HybridPage page = HybridPage.in(ShowHost.open());
        page.post("onWebReady");
        page.post("imp");
        // Four and a half seconds pass with no message from the page; then reward answers code
        // 105, no rewarded or closed callback follows, and an event with error_code 10002 is sent.
        page.show.play(4_500);
        assertEquals(105, new JSONObject(page.call("reward")).getInt("code"));
        page.show.view(R.id.ad_close);
        assertEquals(Arrays.asList("onRewardedVideoAdShowed", "onRewardedVideoAdStarted"), rewarded);
        SdkTestHost.await(() -> server.received("/event").stream().anyMatch(r -> r.body().contains("\"error_code\":10002")));
    }
}
