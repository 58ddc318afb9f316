package com.renlarix.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.renlarix.sdk.exception.SuccessResult;
import com.renlarix.videoplayer.model.VideoSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kotlin.Unit;

/** The renlarix video player's closures and its WebView client, on the stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerClosuresTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each test gets a new player whose received list starts empty.
     */
    private final VideoPlayer player = new VideoPlayer(activity);

    @Test
    public void playPreparesAndShowsThePlayerOnlyWhenItIsVisible() {
        // While the player is not visible, the closure records prepare and onPrepared with no
        // onBecameVisible.
        new VideoPlayerPlayClosure(player, new VideoSource("a.mp4")).invoke();
        player.setPlayerVisible(true);
        // Once visible, onBecameVisible comes between prepare and onPrepared.
        new VideoPlayerPlayClosure(player, new VideoSource("b.mp4")).invoke();
        assertEquals(Arrays.asList("prepare(a.mp4, SURFACE_VIEW)", "onPrepared",
                "prepare(b.mp4, SURFACE_VIEW)", "onBecameVisible", "onPrepared"), player.getReceived());
    }

    @Test
    public void webViewClientBridgesVastCallsAndDropsAWebViewWhoseRendererIsGone() {
        FrameLayout parent = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        parent.addView(webView);
        player.setWebView(webView);
        // A one-element array lets the lambda count calls, since it cannot assign a local.
        int[] pageFinished = {0};
        VideoPlayerWebViewClient client = new VideoPlayerWebViewClient(webView, player, () -> {
            pageFinished[0]++;
            return Unit.INSTANCE;
        });

        assertTrue(client.shouldOverrideUrlLoading(webView, "vast://impression"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://advertiser.example/"));
        // Each finished page runs the callback once.
        client.onPageFinished(webView, "https://cdn.example/player.html");
        assertEquals(1, pageFinished[0]);
        // A lost renderer on some other WebView is still reported as handled, but the player's
        // view stays in its parent and no error is sent.
        assertTrue(client.onRenderProcessGone(new WebView(activity), null));
        assertEquals(1, parent.getChildCount());

        // For the player's own WebView, it is removed from its parent, and the player gets a
        // playback-failure event and onVideoError.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertEquals(0, parent.getChildCount());
        assertEquals(Arrays.asList("handleVastBridgeCall(vast://impression)",
                "sendErrorEvent(GENERAL_PLAYBACK_FAILURE)", "onVideoError"), player.getReceived());
    }

    @Test
    public void collectedHtmlIsLoadedAndANullResultIsNot() {
        WebView webView = new WebView(activity);
        WebViewHtmlCollector<String> collector =
                new WebViewHtmlCollector<>(webView, "https://cdn.example/");
        // A success holding null loads nothing into the WebView.
        collector.emit(new SuccessResult<>(null));
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());

        // Non-null HTML is loaded together with the collector's base URL.
        collector.emit(new SuccessResult<>("<html>ad</html>"));
        assertEquals("<html>ad</html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("https://cdn.example/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }
}
