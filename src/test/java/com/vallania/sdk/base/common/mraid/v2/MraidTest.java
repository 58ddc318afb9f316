/*
 * Before each test, loads an MRAID ad response through ClickHost and builds a fresh activity to
 * hold the ad view. Every BannerEventCallback call is recorded through a dynamic proxy as its
 * method name plus arguments. The first test checks that the page HTML embeds the SDK's mraid.js.
 * It then calls the JavaScript bridge object directly, idling the main looper after each call so
 * posted work runs, and checks the controller state, where views are parented and the script sent
 * back to the page. The second test intercepts a request for mraid.js, drives open through the
 * in-app browser dialog, and ends the ad with unload.
 */
package com.vallania.sdk.base.common.mraid.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.R;
import com.vallania.sdk.base.common.mraid.InternalBrowserDialog;
import com.vallania.sdk.base.common.mraid.MraidBannerView;
import com.vallania.sdk.base.common.mraid.MraidJsProvider;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ClickHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** An MRAID ad's page gets the SDK's mraid.js, and its bridge calls reach their tasks. */
@RunWith(RobolectricTestRunner.class)
public class MraidTest {

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity activity;
    private AdResponse ad;

    @Before
    public void initialize() throws Exception {
        SdkTestHost.initialize("mraid-key", VallaniaLog.LogLevel.NONE, false);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The "show_ad" entry of the loaded map is the ad response, and each view later loads its
        // template URL.
        ad = (AdResponse) ClickHost.load("1802").get("show_ad");
    }

    /** An ad view in the activity, its page loaded, and the callback recording each call. */
    private MraidAdView show(MraidAdView view) {
        // A dynamic proxy implements every callback method at once, so none has to be written out,
        // and each call is logged the same way.
        view.setAdWebViewListener((BannerEventCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BannerEventCallback.class}, (proxy, method, args) -> {
                    // Entries read as the bare method name when there are no arguments, or the
                    // name followed by Arrays.toString of them, for example onScript[url]; the
                    // assertions match this text.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        view.init();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        container.addView(view.getAdView());
        view.load(ad.getTemplateUrl());
        return view;
    }

    private static void idle() {
        // Runs the tasks already posted to the main looper without moving its clock, so work
        // posted by a bridge call has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastJs(MraidAdView view) {
        return shadowOf(view.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void pageGetsTheSdksMraidJsAndEachBridgeCallReachesItsTask() throws Exception {
        MraidAdView view = show(new MraidAdView(new MraidAdConfig(app, ad)));
        MraidWebView webView = view.manager.mainWebView;
        // The page is delivered through loadDataWithBaseURL rather than loadUrl, and not within
        // the load call, so the test waits for it.
        SdkTestHost.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<script>" + MraidJsProvider.getMraidJs(app) + "</script>"));
        // Robolectric runs no real page loads, so onPageFinished is called by hand; it is what
        // leads to the ready event and the onReady callback.
        webView.getWebViewClient().onPageFinished(webView, ad.getTemplateUrl());
        assertEquals("mraid.fireReadyEvent();", lastJs(view));
        assertTrue(calls.toString(), calls.contains("onReady"));

        // The bridge is fetched under the name its JavaScript interface is registered with, so the
        // test calls its methods the way page script would.
        MraidAd bridge = (MraidAd) shadowOf(webView).getJavascriptInterface("MASTMRAIDWebView");
        String landing = SdkTestHost.server().baseUrl() + "/click/landing/3";
        bridge.open(landing);
        idle();
        // With the config built from the ad alone, open passes the URL on to the host through
        // onScript.
        assertTrue(calls.contains("onScript[" + landing + "]"));

        bridge.resize("{\"width\":300,\"height\":250,\"offsetX\":10,\"offsetY\":20}");
        idle();
        assertEquals(MraidController.RESIZED, view.controller.state);
        // While RESIZED, the resize container is attached to the activity's decor view; the close
        // that follows returns the ad to DEFAULT and puts the web view back inside the ad view.
        assertSame(activity.getWindow().getDecorView(), view.controller.layoutManager.resizeContainer.getParent());
        bridge.close();
        idle();
        assertEquals(MraidController.DEFAULT, view.controller.state);
        assertTrue(calls.contains("onCollapse"));
        assertSame(view.getAdView(), view.controller.viewHolder.webView.getParent());

        bridge.expand("");
        idle();
        assertEquals(MraidController.EXPANDED, view.controller.state);
        assertTrue(calls.contains("onExpand"));
        bridge.close();
        idle();

        bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        idle();
        // The properties are echoed back to the page: allowOrientationChange false becomes
        // locked:true, along with the forced orientation.
        assertEquals("mraid.setCurrentAppOrientation({orientation:'landscape',locked:true});", lastJs(view));
        bridge.playVideo("https://example.com/video.mp4");
        idle();
        // playVideo starts an activity with a video MIME type, which the test reads from the
        // application shadow's queue of started activities.
        assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());
        bridge.storePicture("https://example.com/picture.png");
        // storePicture is refused with an error event sent back to the page, not with a host
        // callback.
        assertTrue(lastJs(view).startsWith("mraid.fireErrorEvent(\"storePicture is not supported\""));

        bridge.close();
        idle();
        // A close from DEFAULT does not collapse; it hides the ad and reports onFailureWithFlag
        // with code 40004.
        assertEquals(MraidController.HIDDEN, view.controller.state);
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("onFailureWithFlag[ComponentError{code=40004, message=ad call close}")));
    }

    @Test
    public void mraidJsRequestOfTheAdsOwnTagIsAnsweredFromTheSdkOpenShowsTheBrowserDialogAndUnloadEndsTheAd() throws Exception {
        MraidAdView view = show(new MraidBannerView(app, ad, true, false));
        MraidWebView webView = view.manager.mainWebView;
        // The request is for mraid.js under the ad server's base URL, and it is answered with the
        // SDK's own script rather than fetched.
        WebResourceResponse response = webView.getWebViewClient().shouldInterceptRequest(webView,
                request(Uri.parse(SdkTestHost.server().baseUrl() + "/page/mraid.js")));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            in.transferTo(body);
        }
        assertEquals(MraidJsProvider.getMraidJs(app), body.toString("UTF-8"));
        // This guards the equality above against passing because both sides are empty.
        assertFalse(MraidJsProvider.getMraidJs(app).isEmpty());

        // with the in-app browser over MRAID ads on, mraid.open shows it
        view.config.internalBrowserEnabled = true;
        MraidAd bridge = (MraidAd) shadowOf(webView).getJavascriptInterface("MASTMRAIDWebView");
        bridge.open("https://landing.example/page");
        idle();
        InternalBrowserDialog dialog = (InternalBrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://landing.example/page", shadowOf(dialog.webView).getLastLoadedUrl());
        assertTrue(calls.contains("onClick"));
        bridge.open("https://landing.example/other");
        idle();
        // A second open reuses the dialog already showing and loads the new URL into it rather
        // than opening another.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("https://landing.example/other", shadowOf(dialog.webView).getLastLoadedUrl());
        dialog.findViewById(R.id.wb_ad_close).performClick();
        idle();
        // Closing the dialog clears the layout manager's reference, so the dialog is not kept
        // after close.
        assertNull(view.controller.layoutManager.browserDialog);

        bridge.unload();
        idle();
        // Like close from DEFAULT, unload reports onFailureWithFlag with code 40004, with its own
        // message.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("onFailureWithFlag[ComponentError{code=40004, message=ad call unload}")));
    }

    /**
     * Only the URL varies here; the other methods return the fixed values of a GET subresource
     * request with no gesture, no redirect and no headers.
     */
    private static WebResourceRequest request(Uri uri) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return uri;
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
