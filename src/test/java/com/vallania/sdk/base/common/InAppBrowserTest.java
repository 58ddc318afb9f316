/*
 * Drives the in-app browser activity under Robolectric. The shadow web view stands in for
 * rendering here: it records what was loaded and counts the navigation calls. One test starts the
 * activity with a destination extra and clicks each toolbar button in turn, checking the matching
 * shadow counter. It then raises an SSL error through the web view's client to bring up the error
 * view, checks that refresh restores the page, and checks that close finishes the activity.
 */
package com.vallania.sdk.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallania.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser opens its page; back, forward, the error view and its refresh, close. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

    @Test
    public void browserLoadsItsPageNavigatesShowsTheErrorViewRefreshesAndCloses() {
        // The page address travels in the "destination_key" extra, and the activity has loaded it
        // by the time setup() returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DravivanInnerActivity.class)
                .putExtra("destination_key", "https://landing.example/page");
        DravivanInnerActivity activity = Robolectric.buildActivity(DravivanInnerActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("https://landing.example/page", web.getLastLoadedUrl());

        // Two history entries give the shadow something to go back to and forward from; the
        // asserts count the goBack and goForward calls, not which entry ends up shown.
        web.pushEntryToHistory("https://landing.example/page");
        web.pushEntryToHistory("https://landing.example/next");
        activity.findViewById(R.id.wb_btn_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        activity.findViewById(R.id.wb_btn_forward).performClick();
        assertEquals(1, web.getGoForwardInvocations());

        // the page failed: the error view replaces it, and its refresh button reloads it
        web.getWebViewClient().onReceivedSslError(activity.webView, null, null);
        // The SSL error was delivered with a null handler and null error, so the switch to the
        // error view cannot rely on either for this test to pass.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lea_404).getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        activity.findViewById(R.id.refresh_button).performClick();
        // One refresh click has to do three things: reload once, hide the error view and show the
        // web view again.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, activity.findViewById(R.id.lea_404).getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        activity.findViewById(R.id.wb_ad_close).performClick();
        // Close is checked through isFinishing, because the activity controller is never moved on
        // to destroy.
        assertTrue(activity.isFinishing());
    }
}
