package com.vallania.sdk.flow.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.flow.context.ComponentContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
