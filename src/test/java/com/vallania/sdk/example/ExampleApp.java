/*
 * Drives the SDK from an Android host played by Robolectric and prints each step's outcome to
 * standard output, so that a run reads as a transcript of what the SDK did. main hands the nested
 * Host class to run, which executes Host.run through JUnitCore and ends the JVM with exit code 0
 * or 1. Host.run works through a fixed order: it starts the local AdServer, initialises the SDK,
 * waits for a bidding token and takes a bid whose win it reports, and loads rewarded and
 * interstitial units. It then walks through click-through and MRAID, video shows, HTML
 * interstitials, banners, hybrid templates and native ads, before it reports an adapter event and
 * lists every request the server received. Asynchronous callbacks land in AtomicReferences or
 * CopyOnWriteArrayLists and are awaited with SdkTestHost.await, so state is read only after the
 * SDK has delivered it.
 */
package com.vallania.sdk.example;

import com.dravivan.sdk.ad.banner.BannerAd;
import com.dravivan.sdk.ad.banner.BannerAdOptions;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.ads.banner.DravivanBannerAd;
import com.vallania.sdk.R;
import com.vallania.sdk.ads.nativead.NativeHost;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.DravivanSDKManager;
import com.vallania.sdk.base.common.DravivanInnerActivity;
import com.vallania.sdk.base.common.banner.BannerEventCallback;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.mraid.MraidJsProvider;
import com.vallania.sdk.base.common.mraid.v2.MraidAd;
import com.vallania.sdk.base.common.mraid.v2.MraidAdConfig;
import com.vallania.sdk.base.common.mraid.v2.MraidAdView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ClickHost;
import com.vallania.sdk.callbacks.AdCallbacks;
import com.vallania.sdk.flow.components.ShowHost;
import com.vallania.sdk.flow.components.TemplateBannerComponent;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.BaseViewComponent;
import com.vallania.sdk.flow.components.TemplatePlayComponent;
import com.vallania.sdk.flow.components.VastCompanionComponent;
import com.vallania.sdk.flow.components.endcard.EndCardNativeContainer;
import com.vallania.sdk.flow.components.video.FullscreenVideoContainer;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridPage;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * The example host app: Robolectric plays the Android app that hosts the SDK. It starts the
 * stand-in ad server, initialises the SDK with an app key, asks for a server-side bid, reports its
 * win and an adapter event, loads rewarded and interstitial ads (also by the bid), shows them, and
 * prints what comes back.
 * Run: {@code mvn -q -B test-compile exec:java -pl sdk -am} at the root.
 */
public final class ExampleApp {

    /**
     * Delegates to run with Host, so the whole example executes as the single Robolectric test
     * method Host.run.
     */
    public static void main(String[] args) {
        run(Host.class);
    }

    /** Runs an example's host (a Robolectric class with a run() method) and ends the JVM. */
    static void run(Class<?> host) {
        // The property is set only when none was given, so a -D value on the command line wins;
        // Robolectric reads it to decide whether to use preinstrumented android jars.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Request.method limits the run to the method named run on the given class, and JUnit
        // collects any thrown exception as a Failure in the Result instead of letting it escape.
        Result result = new JUnitCore().run(Request.method(host, "run"));
        // A failure's stack trace goes to stderr; a successful run prints nothing here and only
        // the ok line below.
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
        /**
         * RobolectricTestRunner runs this method inside its Android environment, which is why the
         * SDK's Android calls work without a device; an exception thrown anywhere below becomes
         * the failure that run reports.
         */
        @Test
        public void run() throws Exception {
            // This one AdServer is shared by every later step, and its baseUrl prefixes all media,
            // click and tracking URLs used below.
            AdServer server = SdkTestHost.server();
            System.out.println("stand-in ad server at " + server.baseUrl());

            // A null ComponentError means initialisation succeeded, and any other value is printed
            // as the error; the run goes on either way.
            ComponentError error = SdkTestHost.initialize("demo-app-key", VallaniaLog.LogLevel.NONE, false);
            System.out.println("initializeSdk: " + (error == null ? "onSuccess" : "onError " + error));
            System.out.println("isSdkInitialized: " + VallaNiaAds.isSdkInitialized());
            System.out.println("SDK version: " + VallaNiaAds.getSDKVersion());
            // the app settings arrive in the background; they carry the app id the token starts with
            SdkTestHost.await(() -> VallaNiaAds.getBiddingToken("rewarded", 0L) != null);
            // The await above has already seen a non-null token when asked with 0L; this call
            // passes the current time instead.
            System.out.println("bidding token: " + VallaNiaAds.getBiddingToken("rewarded", System.currentTimeMillis()));

            // Holds either the DravivanBidResponse on success or the error message on failure, so
            // one non-null check covers both outcomes. AtomicReference makes a value set on the
            // callback's thread visible to this one.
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
            // The instanceof test picks the branch: a response leads to win reporting and keeps
            // its request id; a String message leaves bidRequestId null, so the by-bid rewarded
            // load further down is skipped.
            if (bid.get() instanceof DravivanBidResponse) {
                DravivanBidResponse response = (DravivanBidResponse) bid.get();
                System.out.println("bid: request id " + response.getRequestId() + ", ecpm " + response.getEcpm()
                        + ", win URL " + response.getNurl());
                // Reporting the nurl makes the SDK request it, and the await holds until the
                // server has logged a request on /win, so the lines that follow come after the win
                // arrived.
                DravivanBidHelper.reportTrack(response.getNurl());
                SdkTestHost.await(() -> !server.received("/win").isEmpty());
                bidRequestId = response.getRequestId();
            } else {
                System.out.println("bid failed: " + bid.get());
            }

            // A null bid id makes loadRewarded use the plain loadAd(unitId). loadRewarded waits
            // for the load callback, so the isReady and FileCache checks after it see the finished
            // load.
            loadRewarded("1001", null);
            System.out.println("rewarded 1001 isReady: " + RewardedVideoAd.isReady("1001")
                    + ", video cached: " + FileCache.isCached(server.baseUrl() + "/media/1001.mp4"));
            // Set by whichever load callback fires; the await only needs it to become non-null,
            // whether the load succeeded or failed.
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
            // Runs only when the earlier bid succeeded. DravivanIds pairs the unit id with the
            // bid's request id, so isReady is asked about the ad loaded for that bid request.
            if (bidRequestId != null) {
                loadRewarded("1001", bidRequestId);
                DravivanIds ids = new DravivanIds();
                ids.setUnitId("1001");
                ids.setBiddingRequestId(bidRequestId);
                System.out.println("rewarded 1001 by bid " + bidRequestId + " isReady: " + RewardedVideoAd.isReady(ids));
            }
            // The output labels 1004 as no fill, so loadRewarded prints its failure callback and
            // isReady is printed for that unit afterwards.
            loadRewarded("1004", null);
            System.out.println("rewarded 1004 (no fill) isReady: " + RewardedVideoAd.isReady("1004"));
            loadRewarded("1005", null);

            // The helpers run in this order on shared SDK and server state: videoShows shows the
            // 1001 and 1002 ads loaded above, and several helpers count server requests from the
            // moment they start.
            clickThroughAndMraid(server);
            videoShows(server);
            htmlInterstitials(server);
            banners(server);
            hybridTemplates(server);
            nativeAds(server);

            // The event is sent in the background; the await holds until the server's event list
            // contains its name before the list is printed.
            VallaNiaAds.adapterEventReport("adapter_load", "reported by the example");
            SdkTestHost.await(() -> server.events().contains("adapter_load"));
            // The full request listing below is printed only after at least four /adtypeSetting
            // requests have arrived.
            SdkTestHost.await(() -> server.received("/adtypeSetting").size() >= 4);
            System.out.println("events the server received: " + server.events());
            // Lists every request in arrival order and appends ?query only when the query string
            // is non-empty.
            for (AdServer.Received received : server.received()) {
                System.out.println("server received: " + received.method() + " " + received.path()
                        + (received.query().isEmpty() ? "" : "?" + received.query()));
            }
            // Stopped only after the last await, so the server answers every step; run still ends
            // the JVM afterwards.
            server.stop();
        }

        // ---- The HTML and MRAID interstitial show ----

        /**
         * Loads and shows the HTML interstitial 1801 and the MRAID one 1802 in the ad activity;
         * plays their pages' part (the page has loaded; the user taps a link; the MRAID page
         * calls its bridge's close) and the user's (the close button). Prints the callbacks.
         */
        private static void htmlInterstitials(AdServer server) {
            Application app = RuntimeEnvironment.getApplication();
            // 1801 and 1802 go through the same steps; they differ only in dismissal, where 1801
            // is closed by a close-button tap and 1802 by its MRAID bridge's close.
            for (String unitId : new String[]{"1801", "1802"}) {
                // The listener is registered before loadAd so the load callback lands in calls;
                // the await holds for its first entry, whatever that is.
                List<String> calls = ShowHost.listenInterstitial(unitId);
                InterstitialAd.loadAd(unitId);
                SdkTestHost.await(() -> !calls.isEmpty());
                InterstitialAd.showAd(unitId);
                ShowHost screen = ShowHost.open(); // the device starts the ad activity
                // The web view appears asynchronously, so the await polls the decor view until
                // findWebView finds one, and the next line fetches it.
                SdkTestHost.await(() -> SdkTestHost.findWebView(screen.activity.getWindow().getDecorView()) != null);
                WebView web = SdkTestHost.findWebView(screen.activity.getWindow().getDecorView());
                // The casts require the active component to be a TemplateBannerComponent whose
                // presenter holds an AdResponse; any other component would end the run with a
                // ClassCastException.
                AdResponse ad = (AdResponse) ((TemplateBannerComponent) screen.activity.activeComponent).bannerPresenter.adResponse;
                // getEnabledMraidRefactor() equal to 1 prints MRAID; any other value prints HTML.
                System.out.println("interstitial " + unitId + " (" + (ad.getEnabledMraidRefactor() == 1 ? "MRAID" : "HTML")
                        + ") in the ad activity: " + web.getClass().getSimpleName() + " in "
                        + ((TemplateBannerComponent) screen.activity.activeComponent).bannerPresenter.container.getClass().getSimpleName());
                web.getWebViewClient().onPageFinished(web, ad.getTemplateUrl()); // as the web view reports it
                // Holds until a /track/imp/ request for this unit reaches the server, so the click
                // or close below comes after the impression.
                SdkTestHost.await(() -> !server.received("/track/imp/" + unitId).isEmpty());
                if ("1801".equals(unitId)) {
                    // A landing URL is passed as if the page navigated to it. The await holds
                    // until the application has recorded a started activity, which printIntent
                    // then takes off the queue with getNextStartedActivity.
                    web.getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/click/landing/3");
                    SdkTestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
                    System.out.print("  click:");
                    printIntent(shadowOf(app).getNextStartedActivity());
                    screen.tap(com.vallania.sdk.R.id.ad_close);
                } else {
                    ((MraidAd) shadowOf(web).getJavascriptInterface("MASTMRAIDWebView")).close();
                }
                // The await holds for onAdClosed, so the callback list printed next includes the
                // close.
                screen.destroyWhenFinished();
                SdkTestHost.await(() -> calls.contains("onAdClosed"));
                System.out.println("  callbacks: " + calls);
                // The click pixel is mentioned only when the server logged one for this unit.
                System.out.println("  stand-in received: GET /track/imp/" + unitId
                        + (server.received("/track/click/" + unitId).isEmpty() ? "" : ", GET /track/click/" + unitId));
            }
        }

        // ---- Banners ----

        /**
         * Does a host's part for banners: creates a BannerAd of the HTML banner 1901, loads it, puts it
         * in a visible activity window, plays its page's part (loaded, a link tapped) and the user's
         * (close, "Not interested"); loads 1901 again inside its load interval and the no-fill 1004.
         */
        private static void banners(AdServer server) {
            Application app = RuntimeEnvironment.getApplication();
            // setup() takes the activity through create, start and resume, giving a visible
            // window. The FrameLayout set as its content is the parent the banners are added to
            // later.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout root = new FrameLayout(activity);
            activity.setContentView(root);
            // CopyOnWriteArrayList lets the SDK append callbacks from its own threads while this
            // method reads sizes and sublists.
            List<String> calls = new CopyOnWriteArrayList<>();
            BannerAd banner = new BannerAd(activity, new BannerAdOptions("1901", true));
            banner.setAdListener(SdkTestHost.bannerListener(calls));
            // The extras are set before loadAd, so they are in place for this load.
            Map<String, Object> extras = new HashMap<>();
            extras.put("host_tag", "example");
            banner.setLocalExtra(extras);
            banner.loadAd();
            SdkTestHost.await(() -> !calls.isEmpty());
            // Reading the first child and its layout params assumes the load succeeded. The size
            // printed is the one set before the banner joins any window.
            View content = banner.getChildAt(0);
            System.out.println("banner 1901: " + calls + ", its view " + content.getClass().getSimpleName() + " "
                    + content.getLayoutParams().width + "x" + content.getLayoutParams().height + " px");
            // Adding the banner to the resumed activity's root attaches it to a window, and only
            // after this is the web view looked for.
            root.addView(banner);
            SdkTestHost.await(() -> SdkTestHost.findWebView(banner) != null);
            WebView web = SdkTestHost.findWebView(banner);
            web.getWebViewClient().onPageFinished(web, server.baseUrl() + "/page/banner.html"); // as the web view reports it
            SdkTestHost.await(() -> !server.received("/track/imp/1901").isEmpty());
            // subList(1, size) skips the first recorded callback, leaving those that came once the
            // banner was on screen.
            System.out.println("  on screen: " + calls.subList(1, calls.size()) + ", stand-in received GET /track/imp/1901");
            // seen marks the list size before each user action and is reset before later ones, so
            // each print shows only the callbacks that action caused.
            int seen = calls.size();
            web.getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/click/landing/3");
            // Both conditions are needed: printIntent below takes the next started activity and
            // needs one to exist, and the callback list printed with it should already hold
            // onBannerAdLeaveApp.
            SdkTestHost.await(() -> calls.contains("onBannerAdLeaveApp") && shadowOf(app).peekNextStartedActivity() != null);
            System.out.print("  click: " + calls.subList(seen, calls.size()) + ",");
            printIntent(shadowOf(app).getNextStartedActivity());
            // After the close tap the output reports whether closeReasonView is shown;
            // onBannerAdClosed is awaited only after Not interested is tapped.
            banner.findViewById(com.vallania.sdk.R.id.banner_close).performClick();
            System.out.print("  close: close-reason view shown " + banner.findViewById(com.vallania.sdk.R.id.closeReasonView).isShown());
            seen = calls.size();
            banner.findViewById(com.vallania.sdk.R.id.tv_close_not_interested).performClick();
            SdkTestHost.await(() -> calls.contains("onBannerAdClosed"));
            System.out.println(", \"Not interested\": " + calls.subList(seen, calls.size()));
            seen = calls.size();
            banner.loadAd();
            // indexOf finds the first onBannerAdClosed, so the await needs at least one entry
            // after it, and the last entry is printed as the second load's outcome.
            SdkTestHost.await(() -> calls.size() > calls.indexOf("onBannerAdClosed") + 1);
            System.out.println("banner 1901 again: " + calls.get(calls.size() - 1));
            // The first banner is destroyed before the 1004 one is made; the activity and root
            // stay in use for videoBanner.
            banner.destroy();
            List<String> noFill = new CopyOnWriteArrayList<>();
            // 1004 gets its own list, so its callbacks do not mix with those of 1901.
            BannerAd none = new BannerAd(activity, new BannerAdOptions("1004", false));
            none.setAdListener(SdkTestHost.bannerListener(noFill));
            none.loadAd();
            SdkTestHost.await(() -> !noFill.isEmpty());
            System.out.println("banner 1004 (no fill): " + noFill);
            // videoBanner reuses root; sdkManagerBanner runs last and adds no view to it.
            videoBanner(server, root);
            sdkManagerBanner();
        }

        /**
         * The video banner 1902, loaded by a server-side bid: its video plays once it is on screen,
         * under its card; the user taps the card and closes the banner.
         */
        private static void videoBanner(AdServer server, FrameLayout root) {
            // Either outcome stores a String, the request id on success or the message on failure,
            // which is why the (String) cast at loadAd below always holds.
            AtomicReference<Object> bid = new AtomicReference<>();
            DravivanBidHelper.bidRequest("1902", "1902", new DravivanBidHelper.BidResultListener() {
                @Override
                public void onSuccessResponse(DravivanBidResponse response) {
                    bid.set(response.getRequestId());
                }

                @Override
                public void onErrorResponse(String message) {
                    bid.set(message);
                }
            });
            SdkTestHost.await(() -> bid.get() != null);
            List<String> calls = new CopyOnWriteArrayList<>();
            BannerAd banner = new BannerAd(root.getContext(), new BannerAdOptions("1902", true));
            banner.setAdListener(SdkTestHost.bannerListener(calls));
            // Loading with the stored String asks the SDK for the ad of that bid request rather
            // than a plain load of 1902.
            banner.loadAd((String) bid.get());
            SdkTestHost.await(() -> !calls.isEmpty());
            View content = banner.getChildAt(0);
            System.out.println("video banner 1902 by bid " + bid.get() + ": " + calls + ", its view "
                    + content.getLayoutParams().width + "x" + content.getLayoutParams().height + " px");
            // Set before the banner is attached, so the 15 000 ms length is already in place when
            // playback starts.
            ShowHost.videoLasts(server.baseUrl() + "/media/1902.mp4", 15_000); // the device plays the cached video
            // Clearing root first leaves the video banner as its only child.
            root.removeAllViews();
            root.addView(banner);
            // Keeps the run going until the server has logged /track/imp/1902, so the card's views
            // are read after the impression.
            SdkTestHost.playUntil(() -> !server.received("/track/imp/1902").isEmpty());
            System.out.println("  on screen: " + calls.subList(1, calls.size()) + ", stand-in received GET /track/imp/1902; card: "
                    + ((TextView) banner.findViewById(com.vallania.sdk.R.id.banner_title)).getText() + " / "
                    + ((TextView) banner.findViewById(com.vallania.sdk.R.id.banner_description)).getText() + " / ["
                    + ((TextView) banner.findViewById(com.vallania.sdk.R.id.banner_cta_button)).getText() + "]");
            int seen = calls.size();
            SdkTestHost.tap(banner.findViewById(com.vallania.sdk.R.id.banner_cta_button));
            // Again both the leave-app callback and a started activity are needed before
            // printIntent takes the next one.
            SdkTestHost.await(() -> calls.contains("onBannerAdLeaveApp")
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            System.out.print("  tap on the card: " + calls.subList(seen, calls.size()) + ",");
            printIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Close, then Not interested, as for the HTML banner; seen is reset between them, so
            // only the Not interested callbacks are printed.
            banner.findViewById(com.vallania.sdk.R.id.banner_close).performClick();
            seen = calls.size();
            banner.findViewById(com.vallania.sdk.R.id.tv_close_not_interested).performClick();
            SdkTestHost.await(() -> calls.contains("onBannerAdClosed"));
            System.out.println("  close, \"Not interested\": " + calls.subList(seen, calls.size()));
            banner.destroy();
        }

        /** The banner handler of DravivanSDKManager: it hands the loaded banner's view to its callback. */
        private static void sdkManagerBanner() {
            // The handler returned here is compared, on the last line, with what a second call
            // returns after release.
            DravivanBannerAd handler = DravivanSDKManager.createDravivanBannerAd("1902");
            AtomicReference<View> view = new AtomicReference<>();
            // A dynamic proxy implements AdCallbacks. Every method returns null, and only the
            // two-argument onAdComplete is looked at, with its second argument taken as the banner
            // view.
            handler.setAdCallbacks((AdCallbacks) Proxy.newProxyInstance(ExampleApp.class.getClassLoader(),
                    new Class<?>[]{AdCallbacks.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onAdComplete") && args.length == 2) {
                            view.set((View) args[1]);
                        }
                        return null;
                    }));
            // Loads with an empty extras map; the await holds until onAdComplete has delivered a
            // view.
            handler.load(new HashMap<>());
            SdkTestHost.await(() -> view.get() != null);
            // Releasing comes before the comparison, so the printed boolean is true when the next
            // createDravivanBannerAd call hands back a different handler.
            DravivanSDKManager.releaseDravivanBannerAd("1902");
            System.out.println("DravivanSDKManager.createDravivanBannerAd(1902): onAdComplete with a "
                    + view.get().getClass().getSimpleName() + "; released, a new handler next time: "
                    + (DravivanSDKManager.createDravivanBannerAd("1902") != handler));
        }

        // ---- Rewarded and interstitial video shows ----

        /**
         * Shows the loaded rewarded (1001) and interstitial-video (1002) ads as a host does, ShowHost
         * playing the device: the ad activity opens, the video plays, the user taps the call to
         * action, closes the video and then its end card. Prints the callbacks, the template and end
         * card shown and the pixels the stand-in received; then a show with nothing loaded.
         */
        private static void videoShows(AdServer server) {
            // seen is the server's request count before this show, so printPixels lists only
            // requests made during it.
            int seen = server.received().size();
            // The listener goes in before showAd, so no callback of this show is missed.
            List<String> rewarded = ShowHost.listenRewarded("1001");
            // The video length is set before the show starts.
            ShowHost.videoLasts(server.baseUrl() + "/media/1001.mp4", 15_000);
            RewardedVideoAd.showAd("1001");
            ShowHost show = ShowHost.open();
            String template = shown(show);
            // Play times add up to 3 000 + 13 000 = 16 000 ms, past the 15 000 ms set for this
            // video, so the close tap comes after the video's end.
            show.play(3_000);
            show.tap(R.id.cta_button);
            show.play(13_000);
            show.tap(R.id.ad_close);
            // shown() is read a second time once the end card's CTA is in view, giving the endCard
            // text; the CTA is tapped before the final close.
            show.view(R.id.endcard_cta_button);
            String endCard = shown(show);
            show.tap(R.id.endcard_cta_button);
            show.tap(R.id.ad_close);
            show.destroyWhenFinished();
            System.out.println("rewarded 1001 show: " + template + ", then " + endCard);
            System.out.println("  callbacks: " + rewarded);
            printPixels(server, seen);

            seen = server.received().size();
            List<String> interstitial = ShowHost.listenInterstitial("1002");
            ShowHost.videoLasts(server.baseUrl() + "/media/1002.mp4", 15_000);
            InterstitialAd.showAd("1002");
            show = ShowHost.open();
            template = shown(show);
            // 1 000 + 5 000 = 6 000 ms of the 15 000 ms video play before the first close, so this
            // close cuts the video short; another 6 000 ms pass on the end card before its close.
            show.play(1_000);
            show.companionPageLoaded();
            show.tap(R.id.cta_button);
            show.play(5_000);
            show.tap(R.id.ad_close);
            show.view(R.id.endcard_container);
            endCard = shown(show);
            show.play(6_000);
            show.tap(R.id.ad_close);
            show.destroyWhenFinished();
            System.out.println("interstitial 1002 show, closed after 6 s: " + template + ", then " + endCard);
            System.out.println("  callbacks: " + interstitial);
            printPixels(server, seen);

            // Nothing was loaded for 1004; the await takes whatever callbacks showAd produces, at
            // least one.
            List<String> nothing = ShowHost.listenRewarded("1004");
            RewardedVideoAd.showAd("1004");
            SdkTestHost.await(() -> !nothing.isEmpty());
            System.out.println("rewarded 1004 show with nothing loaded: " + nothing);
        }

        /** What the ad activity shows: the video's template layer or the end card's. */
        private static String shown(ShowHost show) {
            // The active component decides the text. A TemplatePlayComponent means the video is
            // showing; any other component must be a VastCompanionComponent, or the cast throws.
            BaseViewComponent component = show.activity.activeComponent;
            if (component instanceof TemplatePlayComponent) {
                return "video in " + ((FullscreenVideoContainer) ((TemplatePlayComponent) component).videoPresenter.container)
                        .template.getClass().getSimpleName();
            }
            BaseFullscreenContainer container = ((VastCompanionComponent) component).container;
            // An EndCardNativeContainer prints its template's class name; any other container is
            // named as a web end card.
            return container instanceof EndCardNativeContainer
                    ? "end card " + ((EndCardNativeContainer) container).template.getClass().getSimpleName()
                    : "web end card " + container.getClass().getSimpleName();
        }

        /**
         * Prints the /track/ paths received since seen. When a query holds amount=, the greedy
         * regex drops everything before its last amount=; for example, a=1&amount=5&c=2 prints as
         * ?amount=5&c=2.
         */
        private static void printPixels(AdServer server, int seen) {
            List<String> pixels = new ArrayList<>();
            for (AdServer.Received received : server.received().subList(seen, server.received().size())) {
                if (received.path().startsWith("/track/")) {
                    pixels.add(received.path() + (received.query().contains("amount=") ? "?" + received.query().replaceAll(".*(amount=)", "$1") : ""));
                }
            }
            System.out.println("  stand-in received: " + pixels);
        }

        // ---- Hybrid HTML templates and end-card templates ----

        /**
         * Shows the hybrid rewarded ad 1101, whose page comes in a template zip, and the interstitial
         * 1102, whose end card is an HTML template. No page script runs under Robolectric, so
         * HybridPage plays each page's part: it calls the SDK's bridge as the page's script would
         * (ready, impression, a tracker, a request, reward, click, close) and reads what the SDK hands
         * back. Prints the placeholders filled in the loaded page, the bridge's answers, the callbacks
         * and what the stand-in received.
         */
        private static void hybridTemplates(AdServer server) {
            int seen = server.received().size();
            // HybridPage.in wraps the opened show, so the page's bridge can be driven from here.
            List<String> rewarded = ShowHost.loadRewarded("1101");
            RewardedVideoAd.showAd("1101");
            HybridPage page = HybridPage.in(ShowHost.open());
            System.out.println("hybrid rewarded 1101: page at " + page.url() + ", its placeholders filled:");
            // Only lines starting with page. are printed, each cut to 110 characters plus an
            // ellipsis; a 150-character line prints its first 110.
            for (String line : page.html().split("\n")) {
                if (line.startsWith("page.")) {
                    System.out.println("    " + (line.length() > 110 ? line.substring(0, 110) + "…" : line));
                }
            }
            // post's answer is not printed, but call's is. The order follows a page script: ready,
            // video start, impression, then a tracker.
            page.post("onWebReady");
            page.post("notify?event=videoStart");
            page.post("imp");
            // The urls value is a JSON array of one URL, encoded in UTF-8, so its quotes, brackets
            // and slashes survive as a query value.
            page.post("tracker?type=imp&urls=" + URLEncoder.encode("[\"" + server.baseUrl() + "/track/h5/1101\"]", UTF_8));
            System.out.println("  page: onWebReady, videoStart, imp, tracker; getRequest /page/reward.json -> "
                    + page.call("getRequest?type=get&cacheKey=reward&url=" + URLEncoder.encode(server.baseUrl() + "/page/reward.json", UTF_8)));
            // 3 000 ms of play come before videoComplete and the reward call.
            page.play(3_000);
            page.post("notify?event=videoComplete");
            System.out.println("  page: videoComplete; reward -> " + page.call("reward") + "; close");
            page.post("close");
            page.show.destroyWhenFinished();
            System.out.println("  callbacks: " + rewarded);
            // seen was taken before the 1101 load, so the list covers this ad's load and show.
            printGets(server, seen);

            seen = server.received().size();
            List<String> interstitial = ShowHost.loadInterstitial("1102");
            // A 6 000 ms video with 7 000 ms played means the video has ended before the close
            // tap.
            ShowHost.videoLasts(server.baseUrl() + "/media/1102.mp4", 6_000);
            InterstitialAd.showAd("1102");
            ShowHost show = ShowHost.open();
            show.play(7_000);
            show.tap(R.id.ad_close);
            // The page is wrapped only after the close, when the end card follows the video.
            page = HybridPage.in(show);
            // Prints true or false for whether the page text holds the ec_template entry with that
            // template id.
            System.out.println("end-card template 1102: after the video, page at " + page.url() + ", offer with its ec_template: "
                    + page.html().contains("\"ec_template\":{\"template_id\":26990001"));
            page.post("onWebReady");
            page.post("tracker?type=endcard&urls=" + URLEncoder.encode("[\"" + server.baseUrl() + "/track/ec/1102\"]", UTF_8));
            page.post("onHybridClick?type=ctaView");
            page.post("close");
            System.out.println("  page: onWebReady, tracker, onHybridClick, close");
            show.destroyWhenFinished();
            System.out.println("  callbacks: " + interstitial);
            printGets(server, seen);
        }

        /**
         * Lists the GET requests received since seen, with ?query only when the query is
         * non-empty; other methods are left out.
         */
        private static void printGets(AdServer server, int seen) {
            List<String> gets = new ArrayList<>();
            for (AdServer.Received received : server.received().subList(seen, server.received().size())) {
                if (received.method().equals("GET")) {
                    gets.add(received.path() + (received.query().isEmpty() ? "" : "?" + received.query()));
                }
            }
            System.out.println("  stand-in received: GET " + gets);
        }

        // ---- Click-through, in-app browser, inline install, MRAID v2 ----

        /**
         * Does the ad screen's part: clicks loaded interstitial-banner ads through the flow's
         * Tracking and ClickHandler apis, opens the in-app browser on the intent they start, and
         * plays an MRAID page's part by calling its bridge. Prints the intents and the requests.
         */
        private static void clickThroughAndMraid(AdServer server) {
            // seen bounds the request listing at the end of this method to requests made here.
            int seen = server.received().size();
            Application app = RuntimeEnvironment.getApplication();
            // The expression strings name the flow API method that ClickHost.call runs against the
            // unit's context, and trailing pairs such as clickUrl and view_context are passed by
            // name.
            ComponentContext html = ClickHost.load("1801");
            ClickHost.call("@{Tracking.trackAdClick()}", html);
            // printClick casts the result to ApiResult: success prints action, redirect count and
            // click-through URL, and failure prints the error message.
            printClick("click 1801", ClickHost.call("@{ClickHandler.handleUrlClick()}", html,
                    "clickUrl", server.baseUrl() + "/click/landing/3"));
            // The intent the click started is used to build DravivanInnerActivity, so the in-app
            // browser gets exactly that intent.
            Intent browserIntent = shadowOf(app).getNextStartedActivity();
            printIntent(browserIntent);
            DravivanInnerActivity browser = Robolectric.buildActivity(DravivanInnerActivity.class, browserIntent).setup().get();
            System.out.println("  in-app browser shows " + shadowOf(browser.webView).getLastLoadedUrl());
            printClick("store click 1801", ClickHost.call("@{ClickHandler.handleUrlClick()}", html,
                    "clickUrl", server.baseUrl() + "/click/store/2"));
            printIntent(shadowOf(app).getNextStartedActivity());

            ComponentContext mraid = ClickHost.load("1802");
            // A resumed activity is passed as view_context so the inline-install click starts from
            // it. Robolectric records that start on the activity's shadow, where
            // getNextStartedActivityForResult reads it.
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
            // With checking on, Robolectric's startActivity throws ActivityNotFoundException for
            // any intent no activity resolves, which is how this click meets a missing app;
            // checking goes off again right after.
            printClick("deep-link click 1803, no app", ClickHost.call("@{ClickHandler.handleUrlClick()}", deepLink,
                    "clickUrl", server.baseUrl() + "/click/landing/3"));
            printIntent(shadowOf(app).getNextStartedActivity());
            shadowOf(app).checkActivities(false);
            // The choices click takes only the 1801 context, with no clickUrl pair.
            printClick("Dravivan choices click", ClickHost.call("@{ClickHandler.handleDravivanChoicesClick()}", html));
            printIntent(shadowOf(app).getNextStartedActivity());

            // Collects each BannerEventCallback method name, with its arguments in brackets when
            // there are any.
            List<String> callbacks = new ArrayList<>();
            // The AdResponse the MRAID view is built from is the one stored under show_ad in the
            // 1802 context.
            AdResponse ad = (AdResponse) mraid.get("show_ad");
            MraidAdConfig config = new MraidAdConfig(app, ad);
            // isInterstitial is set on the config before the MraidAdView is created from it.
            config.isInterstitial = true;
            MraidAdView view = new MraidAdView(config);
            view.setAdWebViewListener((BannerEventCallback) Proxy.newProxyInstance(ExampleApp.class.getClassLoader(),
                    new Class<?>[]{BannerEventCallback.class}, (proxy, method, args) -> callbacks.add(method.getName()
                            + (args == null ? "" : Arrays.toString(args)))));
            // The view is initialised and set as the activity's content before the template URL is
            // loaded.
            view.init();
            activity.setContentView(view.getAdView());
            view.load(ad.getTemplateUrl());
            WebView webView = view.getWebView();
            // The page arrives through loadDataWithBaseURL, so the await polls the shadow until
            // data is recorded; the check then looks for the SDK's mraid.js text inside that data.
            SdkTestHost.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            System.out.println("MRAID 1802: the page has the SDK's mraid.js: " + shadowOf(webView).getLastLoadDataWithBaseURL()
                    .data.contains(MraidJsProvider.getMraidJs(app)));
            webView.getWebViewClient().onPageFinished(webView, ad.getTemplateUrl()); // as the web view reports it
            MraidAd bridge = (MraidAd) shadowOf(webView).getJavascriptInterface("MASTMRAIDWebView");
            // The JSON is what a page would pass. The await holds until the host activity's
            // requested orientation is landscape.
            bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
            SdkTestHost.await(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // getLastEvaluatedJavascript shows the last script the SDK ran in the page after the
            // change.
            System.out.println("  setOrientationProperties: activity landscape, page told "
                    + shadowOf(webView).getLastEvaluatedJavascript());
            // open and then close go through the bridge, and the await holds for a callback whose
            // name starts with onFailureWithFlag before the list is printed.
            bridge.open(server.baseUrl() + "/click/landing/3");
            bridge.close();
            SdkTestHost.await(() -> callbacks.stream().anyMatch(c -> c.startsWith("onFailureWithFlag")));
            System.out.println("  callbacks: " + callbacks);
            for (AdServer.Received received : server.received().subList(seen, server.received().size())) {
                // Prints GET requests and the /googleInlineUrl request. For the latter the regex
                // keeps only the "target_package" field up to the next comma;
                // {"a":1,"target_package":"x","b":2} prints "target_package":"x".
                if (received.method().equals("GET") || received.path().equals("/googleInlineUrl")) {
                    System.out.println("  stand-in received: " + received.method() + " " + received.path()
                            + (received.path().equals("/googleInlineUrl") ? " " + received.body().replaceAll(".*(\"target_package\"[^,]*).*", "$1") : ""));
                }
            }
        }

        // ---- Native ads ----

        /**
         * Does a host app's part of native ads: loads them through NativeAd, prints what onAdComplete
         * hands over, registers a media view and a button in a visible activity, lets the video play
         * (muted by its button, its row taken out of the window and put back), clicks the button and
         * destroys the ad; prints the pixels the stand-in received, the activity the click started and
         * the callbacks.
         */
        private static void nativeAds(AdServer server) {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // The 2002 media video's length is set to 3 000 ms before any NativeHost is created.
            NativeHost.videoLasts(server.baseUrl() + "/media/2002.mp4", 3_000);
            for (String unitId : new String[]{"2001", "2002"}) {
                NativeHost host = new NativeHost(unitId);
                NativeAdResult result = host.result;
                System.out.println("native " + unitId + ": " + host.calls + " " + host.ids + ": title \"" + result.getTitle()
                        + "\", description \"" + result.getDescription() + "\", CTA \"" + result.getCtaText()
                        + "\", icon " + result.getIconUrl() + ", image " + result.getImageUrl() + ", rating " + result.getRating());
                // The same layOut call with -1 is used below for the case without a media view.
                host.layOut(100).register();
                NativeHost.playUntil(() -> !server.received("/track/imp/" + unitId).isEmpty());
                System.out.println("  shown in the media view, the stand-in received GET /track/imp/" + unitId);
                // When the media view holds no ic_volume view, the mute, detach and video-end
                // steps are all skipped.
                View volume = host.mediaView.findViewById(R.id.ic_volume);
                if (volume != null) {
                    volume.performClick();
                    // The layout params are saved before removeView so the media view goes back
                    // with the same size; playUntil holds until onVideoPause is recorded while the
                    // view is out of the window.
                    ViewGroup.LayoutParams params = host.mediaView.getLayoutParams();
                    host.container.removeView(host.mediaView);
                    NativeHost.playUntil(() -> host.calls.contains("onVideoPause"));
                    host.container.addView(host.mediaView, params);
                }
                // Earlier started activities are cleared, so the peek below sees only one this
                // click starts.
                app.clearNextStartedActivities();
                host.button.performClick();
                NativeHost.playUntil(() -> app.peekNextStartedActivity() != null
                        && !server.received("/track/click/" + unitId).isEmpty());
                System.out.print("  click on the button: the stand-in received GET /track/click/" + unitId + ";");
                printIntent(app.getNextStartedActivity());
                if (volume != null) {
                    // For an ad with the volume icon, the run continues until onVideoEnd, so the
                    // list printed after destroy includes it.
                    NativeHost.playUntil(() -> host.calls.contains("onVideoEnd"));
                }
                // The child count printed after destroy shows how many views the media view still
                // holds.
                host.ad.destroy();
                System.out.println("  callbacks: " + host.calls + "; after destroy() the media view holds "
                        + host.mediaView.getChildCount() + " view(s)");
            }
            // A new 2001 host laid out with -1 is awaited on its error field, and its callbacks
            // are printed.
            NativeHost noMediaView = new NativeHost("2001").layOut(-1).register();
            SdkTestHost.await(() -> noMediaView.error != null);
            System.out.println("native 2001 without a media view: " + noMediaView.calls);
            // Only construction is needed for 1004; its callbacks are printed straight away.
            System.out.println("native 1004 (no fill): " + new NativeHost("1004").calls);
        }

        /**
         * Casts to ApiResult; on success it prints action name, redirect count and click-through
         * URL, otherwise the error message.
         */
        private static void printClick(String what, Object result) {
            ApiResult click = (ApiResult) result;
            System.out.println(what + ": " + (click.success ? click.actionName + ", " + click.redirectStatus + " redirects, "
                    + click.clickThroughUrl : "failed, " + click.errorMsg));
        }

        /**
         * An intent with a component prints its short class name and destination_key extra.
         * Otherwise it prints action, data, the package if one is set, and overlay and callerId
         * when an overlay extra is present.
         */
        private static void printIntent(Intent intent) {
            System.out.println("  started " + (intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    + " " + intent.getStringExtra("destination_key")
                    : intent.getAction() + " " + intent.getDataString() + (intent.getPackage() == null ? "" : " in " + intent.getPackage())
                    + (intent.hasExtra("overlay") ? " overlay=" + intent.getBooleanExtra("overlay", false)
                    + " callerId=" + intent.getStringExtra("callerId") : "")));
        }

        /** Loads a rewarded placement (by a bid's request id when one is given) and prints the callback. */
        private static void loadRewarded(String unitId, String bidRequestId) {
            // The listener is set before loadAd, so this load's callback reaches result; the await
            // then holds for it, success or failure.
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
