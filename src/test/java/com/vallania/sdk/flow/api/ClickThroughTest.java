package com.vallania.sdk.flow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.inlineinstall.InlineInstallAutoOpener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import adserver.AdServer;

/** Issue 8: a click through the flow's ClickHandler api, its redirects and where it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {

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
        ClickHost.call("@{Tracking.trackAdClick()}", context);
        ApiResult result = (ApiResult) ClickHost.call("@{ClickHandler.handleUrlClick()}", context,
                "clickUrl", server.baseUrl() + "/click/landing/3");

        assertTrue(result.errorMsg, result.success);
        assertEquals("OPEN_IN_APP_BROWSER", result.actionName);
        assertEquals(4, result.redirectStatus);
        SdkTestHost.await(() -> !server.received("/track/click/1801").isEmpty());
        assertEquals(1, server.received("/click/landing/0").size());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DravivanInnerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/landing/game.html", intent.getStringExtra("destination_key"));
    }

    @Test
    public void clickEndingAtTheStoreOpensTheStoreApp() {
        ComponentContext context = ClickHost.load("1801");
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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiResult result = (ApiResult) ClickHost.call("@{ClickHandler.handleUrlClick()}", context,
                "clickUrl", server.baseUrl() + "/click/store/2", "view_context", activity);

        assertEquals("OPEN_INLINE_INSTALL", result.actionName);
        AdServer.Received inline = server.received("/googleInlineUrl").get(0);
        assertTrue(inline.body(), inline.body().contains("\"target_package\":\"com.example.game\""));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InlineInstallAutoOpener.INLINE_REQUEST_CODE, started.requestCode);
        assertEquals("com.android.vending", started.intent.getPackage());
        assertTrue(started.intent.getDataString().startsWith("https://play.google.com/d?id=com.example.game&referrer="));
        assertTrue(started.intent.getBooleanExtra("overlay", false));
        assertEquals(activity.getPackageName(), started.intent.getStringExtra("callerId"));
    }
}
