/*
 * Shows HTML and MRAID interstitials in the SDK's ad activity and simulates the web view's side by
 * calling its WebViewClient directly. The show helper loads and shows a placement, opens the
 * activity through ShowHost and waits until a web view sits in the webview container. The tests
 * then fire page-finished, URL-override or HTTP-error callbacks and check the recorded listener
 * calls and tracker requests. calls is replaced by each show, so a test reads only its own ad's
 * callbacks.
 */
package com.dravivan.sdk.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.mraid.v2.MraidAd;
import com.vallania.sdk.flow.components.ShowHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

import adserver.AdServer;

/** An HTML interstitial shows in the ad activity, is clicked and closed; a page that fails ends in its render error. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialBannerTest {

    private List<String> calls;
    private AdServer server;

    @Before
    public void initialize() throws Exception {
        server = SdkTestHost.server();
        SdkTestHost.initialize("interstitial-banner-key", VallaniaLog.LogLevel.NONE, false);
    }

    /** Loads and shows the placement; returns the ad activity the show started, its web view in place. */
    private ShowHost show(String unitId) {
        calls = ShowHost.loadInterstitial(unitId);
        InterstitialAd.showAd(unitId);
        ShowHost host = ShowHost.open();
        // The web view is added to the container asynchronously, so the helper waits for it before
        // returning.
        SdkTestHost.await(() -> webView(host) != null);
        return host;
    }

    private static WebView webView(ShowHost host) {
        return SdkTestHost.findWebView(host.activity.findViewById(R.id.layout_webview_container));
    }

    @Test
    public void htmlInterstitialShowsIsClickedAndClosed() {
        ShowHost host = show("1801");
        WebView web = webView(host);
        // Display and the impression pixel follow only this simulated page finish.
        web.getWebViewClient().onPageFinished(web, server.baseUrl() + "/page/banner.html");
        SdkTestHost.await(() -> calls.contains("onAdDisplayed") && !server.received("/track/imp/1801").isEmpty());
        // The overridden navigation is treated as a click: the click callback and pixel follow,
        // and DravivanInnerActivity is started.
        web.getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/click/landing/3");
        SdkTestHost.await(() -> calls.contains("onAdClicked") && !server.received("/track/click/1801").isEmpty()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(DravivanInnerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        host.tap(R.id.ad_close);
        host.destroyWhenFinished();
        SdkTestHost.await(() -> calls.contains("onAdClosed"));
    }

    @Test
    public void mraidInterstitialIsClosedByItsPage() {
        ShowHost host = show("1802");
        WebView web = webView(host);
        // The MRAID page's content has to be handed to the web view before its load is reported
        // finished.
        SdkTestHost.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        web.getWebViewClient().onPageFinished(web, server.baseUrl() + "/page/mraid.html");
        SdkTestHost.await(() -> calls.contains("onAdDisplayed") && !server.received("/track/imp/1802").isEmpty());
        ((MraidAd) shadowOf(web).getJavascriptInterface("MASTMRAIDWebView")).close();
        host.destroyWhenFinished();
        SdkTestHost.await(() -> calls.contains("onAdClosed"));
        assertFalse(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("onAdDisplayFailed")));
    }

    @Test
    public void aPageThatFailsToLoadEndsInItsRenderErrorAndTheFallbackImage() {
        ShowHost host = show("1801");
        WebView web = webView(host);
        // A 500 response for the main frame ends the show with code 40000 and no display, leaving
        // the img_safety image and a close button on screen.
        web.getWebViewClient().onReceivedHttpError(web, mainFrame(server.baseUrl() + "/page/banner.html"),
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        SdkTestHost.await(() -> calls.contains("onAdDisplayFailed 40000"));
        assertFalse(calls.contains("onAdDisplayed"));
        assertTrue(host.activity.findViewById(R.id.img_safety).isShown());
        assertTrue(host.activity.findViewById(R.id.ad_close).isShown());
    }

    /**
     * Answers true for isForMainFrame and the parsed URL for getUrl; every other method returns
     * null.
     */
    private static WebResourceRequest mainFrame(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame")
                        ? Boolean.TRUE : method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }
}
