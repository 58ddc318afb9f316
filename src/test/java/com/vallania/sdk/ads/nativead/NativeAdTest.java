/*
 * Tests NativeAd end to end against a local AdServer, with NativeHost acting as the host app and
 * recording each callback. Units 2001 and 2002 are an image ad and a video ad. Each test loads
 * through the host; tests that show an ad then lay out the views and register them, wait on the
 * server's tracking requests and the callbacks, and destroy the ad. The videos run on
 * Robolectric's media player, advanced step by step on the main looper.
 */
package com.vallania.sdk.ads.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import adserver.AdServer;

/** Native ads through NativeAd: load, register the host's views, show, click, destroy. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private AdServer server;

    @Before
    public void initialize() throws Exception {
        // The server is fetched before the SDK is initialized with the key, so tests can use its
        // base URL and read its tracking requests.
        server = SdkTestHost.server();
        SdkTestHost.initialize("native-key", VallaniaLog.LogLevel.NONE, false);
    }

    @Test
    public void loadHandsOverTheJsonBody() {
        NativeHost host = new NativeHost("2001");
        // A successful load records only onAdComplete, and the result carries the parsed fields.
        assertEquals("[onAdComplete]", host.calls.toString());
        assertEquals("Castle Quest", host.result.getTitle());
        assertEquals(server.baseUrl() + "/media/2001.png", host.result.getImageUrl());
        assertEquals(4.5, host.result.getRating(), 0);
    }

    @Test
    public void noFillLoadFails20105() {
        // Unit 1004 gets no fill, reported as onAdError 20105.
        assertEquals("[onAdError 20105]", new NativeHost("1004").calls.toString());
    }

    @Test
    public void visibleImageAdShowsInTheMediaViewAndClicksThrough() {
        // At top 100 the 300x200 media view lies fully inside the 470-pixel screen, so the ad is
        // shown.
        NativeHost host = new NativeHost("2001").layOut(100).register();
        // The image ad counts as shown once the server has received its impression request.
        SdkTestHost.await(() -> !server.received("/track/imp/2001").isEmpty());
        View adView = host.mediaView.getChildAt(0);
        assertEquals(View.VISIBLE, adView.findViewById(R.id.disclaimerLayout).getVisibility());
        // The image is drawn asynchronously, so the test waits for the drawable.
        SdkTestHost.await(() -> ((ImageView) adView.findViewById(R.id.native_image_container)).getDrawable() != null);

        // A click opens an activity whose destination_key is the landing URL, sends one click
        // track and records onAdClick.
        host.button.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SdkTestHost.await(() -> app.peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "/landing/game.html", app.getNextStartedActivity().getStringExtra("destination_key"));
        assertEquals(1, server.received("/track/click/2001").size());
        assertEquals("[onAdComplete, onAdClick]", host.calls.toString());

        // destroy empties the media view and removes the button's click listener.
        host.ad.destroy();
        assertEquals(0, host.mediaView.getChildCount());
        assertFalse(host.button.hasOnClickListeners());
    }

    @Test
    public void visibleVideoAdPlaysInTheMediaViewAndTellsItsLifecycle() {
        // The 2002 video plays for 3000 ms, with its first frame at once.
        NativeHost.videoLasts(server.baseUrl() + "/media/2002.mp4", 3_000);
        NativeHost host = new NativeHost("2002").layOut(100).register();
        NativeHost.playUntil(() -> !server.received("/track/imp/2002").isEmpty());
        // Tapping the volume icon mutes, recorded as onVideoMute true.
        host.mediaView.findViewById(R.id.ic_volume).performClick();
        ViewGroup.LayoutParams params = host.mediaView.getLayoutParams();
        // Taking the media view off the screen pauses the video; putting it back with the same
        // params plays it again.
        host.container.removeView(host.mediaView); // as a list recycles the ad's row
        NativeHost.playUntil(() -> host.calls.contains("onVideoPause"));
        host.container.addView(host.mediaView, params);
        // The loop waits until an onVideoPlay comes after the pause.
        NativeHost.playUntil(() -> host.calls.lastIndexOf("onVideoPlay") > host.calls.indexOf("onVideoPause"));

        host.button.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SdkTestHost.await(() -> app.peekNextStartedActivity() != null && !server.received("/track/click/2002").isEmpty());
        assertEquals(server.baseUrl() + "/landing/game.html", app.getNextStartedActivity().getStringExtra("destination_key"));
        // The video runs to its end, which sends the complete track.
        NativeHost.playUntil(() -> host.calls.contains("onVideoEnd") && !server.received("/track/complete/2002").isEmpty());
        assertEquals("[onAdComplete, onVideoPlay, onVideoStart, onVideoMute true, onVideoPause, onVideoPlay, onAdClick, onVideoEnd]",
                host.calls.toString());

        host.ad.destroy();
        assertEquals(0, host.mediaView.getChildCount());
    }

    @Test
    public void adShowsOnlyOnceItsVisibleRatioIsOnScreen() {
        // At top 390, 470 - 390 = 80 of the 200 pixels are on screen, 40 percent, and nothing is
        // shown; at top 250 the whole view is on screen, and the ad view appears.
        NativeHost host = new NativeHost("2001").layOut(390).register(); // 80 of its 200 pixels on screen
        assertEquals(0, host.mediaView.getChildCount());
        ((FrameLayout.LayoutParams) host.mediaView.getLayoutParams()).topMargin = 250;
        host.mediaView.requestLayout();
        SdkTestHost.await(() -> host.mediaView.getChildCount() == 1);
    }

    @Test
    public void showWithoutMediaViewFails30111() {
        // Without a media view, showing fails with onShowError 30111, arriving asynchronously.
        NativeHost host = new NativeHost("2001").layOut(-1).register(); // the ad has a disclaimer
        SdkTestHost.await(() -> host.error != null);
        assertEquals("[onAdComplete, onShowError 30111]", host.calls.toString());

        NativeHost noViews = new NativeHost("2001");
        // Registering with null container and media view sets the 30111 error by the time
        // registerView returns, with no wait.
        noViews.ad.registerView(noViews.result, null, null, Collections.emptyList());
        assertEquals(30111, noViews.error.errorCode);
    }
}
