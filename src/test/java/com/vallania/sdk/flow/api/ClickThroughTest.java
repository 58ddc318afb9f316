/*
 * Tests what a click does in the flow. ClickHost loads an ad's component context by its id and
 * calls the flow's API expressions against it. The AdServer from SdkTestHost serves the redirect
 * chains and records each request by path, and Robolectric's shadows capture the intents the click
 * starts. Request counts are read before a click, so that only the requests from that click are
 * compared. Tests that change global click settings or the browser agent restore them in a finally
 * block.
 */
package com.vallania.sdk.flow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.LoadResult;
import com.vallania.sdk.base.common.RedirectResolver;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.model.config.ClickApiConfig;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.inlineinstall.InlineInstallAutoOpener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import adserver.AdServer;

/** A click through the flow's ClickHandler api, its redirects and where it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {

    /**
     * Serves the click, track and landing paths and records the requests it receives; server() and
     * baseUrl() build every URL the tests click.
     */
    private AdServer server;
    private Application app;

    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("click-key", VallaniaLog.LogLevel.NONE, false);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void clickFiresTheTrackerFollowsTheRedirectsAndOpensTheLandingPageInTheInAppBrowser() {
        ComponentContext context = ClickHost.load("1801");
        // Baseline for the last hop of the chain, so the check after the click counts just this
        // click's request to it.
        int chainEnds = server.received("/click/landing/0").size();
        // The click tracker is fired before the URL is handled; its request is sent asynchronously
        // and is awaited further down.
        ClickHost.call("@{Tracking.trackAdClick()}", context);
        ApiResult result = (ApiResult) ClickHost.call("@{ClickHandler.handleUrlClick()}", context,
                "clickUrl", server.baseUrl() + "/click/landing/3");

        assertTrue(result.errorMsg, result.success);
        assertEquals("OPEN_IN_APP_BROWSER", result.actionName);
        // The chain from /click/landing/3 steps 3→2→1→0→/landing/game.html, which is four
        // redirects; the settings test below cuts the same chain to two.
        assertEquals(4, result.redirectStatus);
        SdkTestHost.await(() -> !server.received("/track/click/1801").isEmpty());
        assertEquals(chainEnds + 1, server.received("/click/landing/0").size());
        // getNextStartedActivity takes the next intent off the shadow's queue, so each call reads
        // the activity started after the previous read.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DravivanInnerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing/game.html", intent.getStringExtra("destination_key"));
    }

    @Test
    public void clickEndingAtTheStoreOpensTheStoreApp() {
        ComponentContext context = ClickHost.load("1801");
        // The click below must add no request to /googleInlineUrl, because ad 1801 does not enable
        // inline install.
        int inlineRequests = server.received("/googleInlineUrl").size();
        ApiResult result = (ApiResult) ClickHost.call("@{ClickHandler.handleUrlClick()}", context,
                "clickUrl", server.baseUrl() + "/click/store/2");

        assertEquals("OPEN_APP_MARKET", result.actionName);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", intent.getDataString());
        // the ad does not enable inline install
        assertEquals(inlineRequests, server.received("/googleInlineUrl").size());
    }

    @Test
    public void inlineInstallClickAsksForTheInlineUrlAndStartsTheStoreForAResult() {
        ComponentContext context = ClickHost.load("1802");
        // A real activity passed as view_context lets the store be started for a result; the
        // activity's own shadow records that start, not the application's.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiResult result = (ApiResult) ClickHost.call("@{ClickHandler.handleUrlClick()}", context,
                "clickUrl", server.baseUrl() + "/click/store/2", "view_context", activity);

        assertEquals("OPEN_INLINE_INSTALL", result.actionName);
        AdServer.Received inline = server.received("/googleInlineUrl").get(0);
        assertTrue(inline.body(), inline.body().contains("\"target_package\":\"com.example.game\""));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InlineInstallAutoOpener.INLINE_REQUEST_CODE, started.requestCode);
        assertEquals("com.android.vending", started.intent.getPackage());
        // Only the prefix is checked, because the referrer value that follows it is built by the
        // SDK.
        assertTrue(started.intent.getDataString().startsWith("https://play.google.com/d?id=com.example.game&referrer="));
        assertTrue(started.intent.getBooleanExtra("overlay", false));
        assertEquals(activity.getPackageName(), started.intent.getStringExtra("callerId"));
    }

    @Test
    public void aControlledViewCountsItsClicksAndCountsAgainOnceUnregistered() throws Exception {
        // Uses the provider directly, with no ad context, so only its click counting is under
        // test.
        ViewControlApiProvider control = new ViewControlApiProvider();
        AtomicInteger clicks = new AtomicInteger();
        control.setClickListener((ViewControlApiProvider.ViewControlClickListener) clicks::incrementAndGet, null);
        // effectiveClick 2 makes every second tap reach the listener: the first tap leaves the
        // count at 0 and the second raises it to 1.
        control.setConfig(new JSONObject("{\"controls\":{\"cta\":{\"clickCount\":{\"enabled\":true,\"effectiveClick\":2}}}}"), null);
        View button = new View(app);
        // Gives the view bounds of 100×50 so that the touch at (10, 10) falls inside it.
        button.layout(0, 0, 100, 50);
        Map<String, Object> params = new HashMap<>();
        params.put("tag", "cta_button");
        params.put("controlType", "cta");
        params.put("view", button);
        control.registerViewByTag(params, null);
        tap(button);
        assertEquals(0, clicks.get()); // the first of two
        tap(button);
        assertEquals(1, clicks.get());
        // Unregistering drops the tap count kept for the tag, so after registering again the next
        // tap is once more the first of two.
        control.unregisterViewByTag("cta_button", null);
        control.registerViewByTag(params, null);
        tap(button);
        assertEquals(1, clicks.get()); // registered again, it counts from the start
    }

    private static void tap(View view) {
        // A DOWN and then an UP at the same point form one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private ApiResult click(ComponentContext context, String path) {
        return (ApiResult) ClickHost.call("@{ClickHandler.handleUrlClick()}", context, "clickUrl", server.baseUrl() + path);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void redirectsStopAtTheSettingsLimitAtAnAppLinkAndWhenTimeRunsOut() {
        ComponentContext context = ClickHost.load("1801");
        // The setting lives on a shared static holder and is changed in place, so it is set back
        // to 10 in finally for the tests that follow.
        ClickApiConfig config = AppSettingHolder.instance.response.sdkConfig.clickApiConfig;
        config.redirectTimes = 2;
        try {
            // With a limit of 2, the chain stops after 3→2→1, and /click/landing/1 is the page
            // that is opened.
            assertEquals(2, click(context, "/click/landing/3").redirectStatus);
            assertEquals(server.baseUrl() + "/click/landing/1", started().getStringExtra("destination_key"));
        } finally {
            config.redirectTimes = 10;
        }
        assertTrue(RedirectResolver.isStop("market://details?id=com.example.game"));
        // With the last argument 0, follow returns status -1 and the start URL unchanged, which
        // the test name ties to time running out.
        LoadResult late = RedirectResolver.follow(server.baseUrl() + "/click/landing/3", 10, 0);
        assertEquals(-1, late.status);
        assertEquals(server.baseUrl() + "/click/landing/3", late.url);
    }

    @Test
    public void browserAgentPicksTheBrowserUnlessTheAdTurnsItOffThenTheAdsOrderDecides() {
        ComponentContext context = ClickHost.load("1801");
        AdResponse ad = (AdResponse) context.get("show_ad");
        try {
            // The NATIVE agent sends the landing page to the system browser as an ACTION_VIEW
            // intent.
            VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.NATIVE);
            assertEquals("OPEN_NATIVE_BROWSER", click(context, "/click/landing/1").actionName);
            Intent browser = started();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(server.baseUrl() + "/landing/game.html", browser.getDataString());
            // With the ad's flag off, the agent is ignored and the default in-app browser opens.
            ad.browserAgentEnabled = false;
            assertEquals("OPEN_IN_APP_BROWSER", click(context, "/click/landing/1").actionName);
            assertEquals(DravivanInnerActivity.class.getName(), started().getComponent().getClassName());

            // With the agent still off, the ad's own order decides, and its first entry wins.
            ad.clickNativeSequence = "OPEN_NATIVE_BROWSER,OPEN_IN_APP_BROWSER";
            assertEquals("OPEN_NATIVE_BROWSER", click(context, "/click/landing/1").actionName);
            ad.browserAgentEnabled = true;
            // Turning the flag back on lets the agent choose again, so IN_APP overrides the ad's
            // order.
            VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.IN_APP);
            assertEquals("OPEN_IN_APP_BROWSER", click(context, "/click/landing/1").actionName);
        } finally {
            // The agent is global, so it is reset for the other tests.
            VallaNiaAds.setBrowserAgent(VallaNiaAds.BrowserAgent.NONE);
        }
    }

    @Test
    public void deepLinkOpensItsAppOrElseItsFallbackUrl() {
        ComponentContext context = ClickHost.load("1803");
        assertEquals("OPEN_DEEP_LINK", click(context, "/click/landing/3").actionName);
        assertEquals("examplegame://open", started().getDataString());

        // From here, starting an intent that no installed activity resolves fails, so the deep
        // link's app cannot open and the ad's fallback URL is used.
        shadowOf(app).checkActivities(true);
        ApiResult fallback = click(context, "/click/landing/3");
        assertEquals(server.baseUrl() + "/landing/fallback.html", fallback.clickThroughUrl);
        assertEquals(server.baseUrl() + "/landing/fallback.html", started().getStringExtra("destination_key"));
    }
}
