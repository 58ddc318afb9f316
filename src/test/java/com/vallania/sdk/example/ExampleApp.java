package com.vallania.sdk.example;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.dravivan.sdk.ad.video.RewardedVideoListener;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallania.sdk.R;
import com.vallania.sdk.ads.nativead.NativeHost;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.mraid.MraidJsProvider;
import com.vallania.sdk.base.common.mraid.v2.MraidAd;
import com.vallania.sdk.base.common.mraid.v2.MraidAdConfig;
import com.vallania.sdk.base.common.mraid.v2.MraidAdView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ClickHost;
import com.vallania.sdk.flow.components.nativead.NativeAdResult;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.DravivanBidHelper;
import com.vallania.sdk.base.network.DravivanBidResponse;
import com.vallania.sdk.flow.model.ComponentError;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host app: Robolectric plays the Android app that hosts the SDK. It starts the
 * stand-in ad server, initialises the SDK with an app key, asks for a server-side bid, reports its
 * win and an adapter event, loads rewarded and interstitial ads (also by the bid), and prints what
 * comes back.
 * Run: {@code mvn -q -B test-compile exec:java -pl sdk -am} at the root.
 */
public final class ExampleApp {

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("example " + (result.wasSuccessful() ? "ok" : "FAILED"));
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Not a test for surefire: a nested class without a Test name. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            AdServer server = SdkTestHost.server();
            System.out.println("stand-in ad server at " + server.baseUrl());

            ComponentError error = SdkTestHost.initialize("demo-app-key", VallaniaLog.LogLevel.NONE, false);
            System.out.println("initializeSdk: " + (error == null ? "onSuccess" : "onError " + error));
            System.out.println("isSdkInitialized: " + VallaNiaAds.isSdkInitialized());
            System.out.println("SDK version: " + VallaNiaAds.getSDKVersion());
            // the app settings arrive in the background; they carry the app id the token starts with
            SdkTestHost.await(() -> VallaNiaAds.getBiddingToken("rewarded", 0L) != null);
            System.out.println("bidding token: " + VallaNiaAds.getBiddingToken("rewarded", System.currentTimeMillis()));

            AtomicReference<Object> bid = new AtomicReference<>();
            DravivanBidHelper.bidRequest("1001", "1001", new DravivanBidHelper.BidResultListener() {
                @Override
                public void onSuccessResponse(DravivanBidResponse response) {
                    bid.set(response);
                }

                @Override
                public void onErrorResponse(String message) {
                    bid.set(message);
                }
            });
            SdkTestHost.await(() -> bid.get() != null);
            String bidRequestId = null;
            if (bid.get() instanceof DravivanBidResponse) {
                DravivanBidResponse response = (DravivanBidResponse) bid.get();
                System.out.println("bid: request id " + response.getRequestId() + ", ecpm " + response.getEcpm()
                        + ", win URL " + response.getNurl());
                DravivanBidHelper.reportTrack(response.getNurl());
                SdkTestHost.await(() -> !server.received("/win").isEmpty());
                bidRequestId = response.getRequestId();
            } else {
                System.out.println("bid failed: " + bid.get());
            }

            loadRewarded("1001", null);
            System.out.println("rewarded 1001 isReady: " + RewardedVideoAd.isReady("1001")
                    + ", video cached: " + FileCache.isCached(server.baseUrl() + "/media/1001.mp4"));
            AtomicReference<String> interstitial = new AtomicReference<>();
            InterstitialAd.setAdListener("1002", new InterstitialAdListener() {
                @Override
                public void onAdLoadSuccess(String unitId) {
                    interstitial.set("onAdLoadSuccess(" + unitId + ")");
                }

                @Override
                public void onAdLoadFailed(String unitId, Error error) {
                    interstitial.set("onAdLoadFailed(" + unitId + ", " + error + ")");
                }
            });
            InterstitialAd.loadAd("1002");
            SdkTestHost.await(() -> interstitial.get() != null);
            System.out.println("interstitial 1002: " + interstitial.get() + ", isReady: " + InterstitialAd.isReady("1002")
                    + ", video cached: " + FileCache.isCached(server.baseUrl() + "/media/1002.mp4"));
            if (bidRequestId != null) {
                loadRewarded("1001", bidRequestId);
                DravivanIds ids = new DravivanIds();
                ids.setUnitId("1001");
                ids.setBiddingRequestId(bidRequestId);
                System.out.println("rewarded 1001 by bid " + bidRequestId + " isReady: " + RewardedVideoAd.isReady(ids));
            }
            loadRewarded("1004", null);
            System.out.println("rewarded 1004 (no fill) isReady: " + RewardedVideoAd.isReady("1004"));
            loadRewarded("1005", null);

            clickThroughAndMraid(server);
            nativeAds(server);

            VallaNiaAds.adapterEventReport("adapter_load", "reported by the example");
            SdkTestHost.await(() -> server.events().contains("adapter_load"));
            SdkTestHost.await(() -> server.received("/adtypeSetting").size() >= 4);
            System.out.println("events the server received: " + server.events());
            for (AdServer.Received received : server.received()) {
                System.out.println("server received: " + received.method() + " " + received.path()
                        + (received.query().isEmpty() ? "" : "?" + received.query()));
            }
            server.stop();
        }

        // ---- Issue 8: click-through, in-app browser, inline install, MRAID v2 ----

        /**
         * Does the ad screen's part: clicks loaded interstitial-banner ads through the flow's
         * Tracking and ClickHandler apis, opens the in-app browser on the intent they start, and
         * plays an MRAID page's part by calling its bridge. Prints the intents and the requests.
         */
        private static void clickThroughAndMraid(AdServer server) {
            int seen = server.received().size();
            Application app = RuntimeEnvironment.getApplication();
            ComponentContext html = ClickHost.load("1801");
            ClickHost.call("@{Tracking.trackAdClick()}", html);
            printClick("click 1801", ClickHost.call("@{ClickHandler.handleUrlClick()}", html,
                    "clickUrl", server.baseUrl() + "/click/landing/3"));
            Intent browserIntent = shadowOf(app).getNextStartedActivity();
            printIntent(browserIntent);
            DravivanInnerActivity browser = Robolectric.buildActivity(DravivanInnerActivity.class, browserIntent).setup().get();
            System.out.println("  in-app browser shows " + shadowOf(browser.webView).getLastLoadedUrl());
            printClick("store click 1801", ClickHost.call("@{ClickHandler.handleUrlClick()}", html,
                    "clickUrl", server.baseUrl() + "/click/store/2"));
            printIntent(shadowOf(app).getNextStartedActivity());

            ComponentContext mraid = ClickHost.load("1802");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            printClick("inline-install click 1802", ClickHost.call("@{ClickHandler.handleUrlClick()}", mraid,
                    "clickUrl", server.baseUrl() + "/click/store/2", "view_context", activity));
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            System.out.print("  for result " + forResult.requestCode + ":");
            printIntent(forResult.intent);

            ComponentContext deepLink = ClickHost.load("1803");
            printClick("deep-link click 1803", ClickHost.call("@{ClickHandler.handleUrlClick()}", deepLink,
                    "clickUrl", server.baseUrl() + "/click/landing/3"));
            printIntent(shadowOf(app).getNextStartedActivity());
            shadowOf(app).checkActivities(true); // no app takes the deep link now
            printClick("deep-link click 1803, no app", ClickHost.call("@{ClickHandler.handleUrlClick()}", deepLink,
                    "clickUrl", server.baseUrl() + "/click/landing/3"));
            printIntent(shadowOf(app).getNextStartedActivity());
            shadowOf(app).checkActivities(false);
            printClick("Dravivan choices click", ClickHost.call("@{ClickHandler.handleDravivanChoicesClick()}", html));
            printIntent(shadowOf(app).getNextStartedActivity());

            List<String> callbacks = new ArrayList<>();
            AdResponse ad = (AdResponse) mraid.get("show_ad");
            MraidAdConfig config = new MraidAdConfig(app, ad);
            config.isInterstitial = true;
            MraidAdView view = new MraidAdView(config);
            view.setAdWebViewListener((BannerEventCallback) Proxy.newProxyInstance(ExampleApp.class.getClassLoader(),
                    new Class<?>[]{BannerEventCallback.class}, (proxy, method, args) -> callbacks.add(method.getName()
                            + (args == null ? "" : Arrays.toString(args)))));
            view.init();
            activity.setContentView(view.getAdView());
            view.load(ad.getTemplateUrl());
            WebView webView = view.getWebView();
            SdkTestHost.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            System.out.println("MRAID 1802: the page has the SDK's mraid.js: " + shadowOf(webView).getLastLoadDataWithBaseURL()
                    .data.contains(MraidJsProvider.getMraidJs(app)));
            webView.getWebViewClient().onPageFinished(webView, ad.getTemplateUrl()); // as the web view reports it
            MraidAd bridge = (MraidAd) shadowOf(webView).getJavascriptInterface("MASTMRAIDWebView");
            bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
            SdkTestHost.await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            System.out.println("  setOrientationProperties: activity landscape, page told "
                    + shadowOf(webView).getLastEvaluatedJavascript());
            bridge.open(server.baseUrl() + "/click/landing/3");
            bridge.close();
            SdkTestHost.await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onFailureWithFlag")));
            System.out.println("  callbacks: " + callbacks);
            for (AdServer.Received received : server.received().subList(seen, server.received().size())) {
                if (received.method().equals("GET") || received.path().equals("/googleInlineUrl")) {
                    System.out.println("  stand-in received: " + received.method() + " " + received.path()
                            + (received.path().equals("/googleInlineUrl") ? " " + received.body().replaceAll(".*(\"target_package\"[^,]*).*", "$1") : ""));
                }
            }
        }

        // ---- Issue 10: native ads ----

        /**
         * Does a host app's part of native ads: loads them through NativeAd, prints what onAdComplete
         * hands over, registers a media view and a button in a visible activity, lets the video play
         * (muted by its button, its row taken out of the window and put back), clicks the button and
         * destroys the ad; prints the pixels the stand-in received, the activity the click started and
         * the callbacks.
         */
        private static void nativeAds(AdServer server) {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            NativeHost.videoLasts(server.baseUrl() + "/media/2002.mp4", 3_000);
            for (String unitId : new String[]{"2001", "2002"}) {
                NativeHost host = new NativeHost(unitId);
                NativeAdResult result = host.result;
                System.out.println("native " + unitId + ": " + host.calls + " " + host.ids + ": title \"" + result.getTitle()
                        + "\", description \"" + result.getDescription() + "\", CTA \"" + result.getCtaText()
                        + "\", icon " + result.getIconUrl() + ", image " + result.getImageUrl() + ", rating " + result.getRating());
                host.layOut(100).register();
                NativeHost.playUntil(() -> !server.received("/track/imp/" + unitId).isEmpty());
                System.out.println("  shown in the media view, the stand-in received GET /track/imp/" + unitId);
                View volume = host.mediaView.findViewById(R.id.ic_volume);
                if (volume != null) {
                    volume.performClick();
                    ViewGroup.LayoutParams params = host.mediaView.getLayoutParams();
                    host.container.removeView(host.mediaView);
                    NativeHost.playUntil(() -> host.calls.contains("onVideoPause"));
                    host.container.addView(host.mediaView, params);
                }
                app.clearNextStartedActivities();
                host.button.performClick();
                NativeHost.playUntil(() -> app.peekNextStartedActivity() != null
                        && !server.received("/track/click/" + unitId).isEmpty());
                System.out.print("  click on the button: the stand-in received GET /track/click/" + unitId + ";");
                printIntent(app.getNextStartedActivity());
                if (volume != null) {
                    NativeHost.playUntil(() -> host.calls.contains("onVideoEnd"));
                }
                host.ad.destroy();
                System.out.println("  callbacks: " + host.calls + "; after destroy() the media view holds "
                        + host.mediaView.getChildCount() + " view(s)");
            }
            NativeHost noMediaView = new NativeHost("2001").layOut(-1).register();
            SdkTestHost.await(() -> noMediaView.error != null);
            System.out.println("native 2001 without a media view: " + noMediaView.calls);
            System.out.println("native 1004 (no fill): " + new NativeHost("1004").calls);
        }

        private static void printClick(String what, Object result) {
            ApiResult click = (ApiResult) result;
            System.out.println(what + ": " + (click.success ? click.actionName + ", " + click.redirectStatus + " redirects, "
                    + click.clickThroughUrl : "failed, " + click.errorMsg));
        }

        private static void printIntent(Intent intent) {
            System.out.println("  started " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    + " " + intent.getStringExtra("destination_key")
                    : intent.getAction() + " " + intent.getDataString() + (intent.getPackage() == null ? "" : " in " + intent.getPackage())
                    + (intent.hasExtra("overlay") ? " overlay=" + intent.getBooleanExtra("overlay", false)
                    + " callerId=" + intent.getStringExtra("callerId") : "")));
        }

        /** Loads a rewarded placement (by a bid's request id when one is given) and prints the callback. */
        private static void loadRewarded(String unitId, String bidRequestId) {
            AtomicReference<String> result = new AtomicReference<>();
            RewardedVideoAd.setAdListener(unitId, new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdLoadSuccess(String id) {
                    result.set("onRewardedVideoAdLoadSuccess(" + id + ")");
                }

                @Override
                public void onRewardedVideoAdLoadFailed(String id, Error error) {
                    result.set("onRewardedVideoAdLoadFailed(" + id + ", " + error + ")");
                }
            });
            if (bidRequestId == null) {
                RewardedVideoAd.loadAd(unitId);
            } else {
                RewardedVideoAd.loadAd(unitId, bidRequestId);
            }
            SdkTestHost.await(() -> result.get() != null);
            System.out.println("rewarded " + unitId + ": " + result.get());
        }
    }
}
