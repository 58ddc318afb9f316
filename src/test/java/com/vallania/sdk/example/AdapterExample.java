/*
 * Runs one Robolectric-hosted pass over many ad adapters, listeners, host services and function
 * objects, playing both the host that calls them and the network that calls back. main hands the
 * nested Host class to ExampleApp.run. Host.run builds a single Activity and then runs six
 * sections in a fixed order, each printing a heading and then one line per step through print.
 * Every section shares two pieces of state: the CallRecorder in host, which steps and listener
 * lambdas feed and print reads back, and the activity used as Context for views, preferences and
 * the cache directory. Several steps also change process-wide singletons, such as the networking
 * base URL, which appodealConsent sets and then clears in a finally block.
 */
package com.vallania.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinAd;
import com.appodeal.ads.AdRefresher;
import com.appodeal.ads.AdSettings;
import com.appodeal.ads.AppodealUnityBannerView;
import com.appodeal.ads.BannerLayoutRunnable;
import com.appodeal.ads.SdkState;
import com.appodeal.ads.adapters.applovin_max.AppLovinMaxRewardedAdapter;
import com.appodeal.ads.adapters.applovin_max.ext.AdLoadStateMapping;
import com.appodeal.ads.adapters.applovin_max.interstitial.InterstitialStateMapping;
import com.appodeal.ads.adapters.applovin_max.native_ad.MaxNativeAdFormatter;
import com.appodeal.ads.adapters.applovin_max.rewarded_video.LoadRewardedAdAction;
import com.appodeal.ads.adapters.bidon.banner.BannerListenerAdapter;
import com.appodeal.ads.adapters.bidon.banner.BidonBannerAdapter;
import com.appodeal.ads.adapters.bidon.ext.BidonPrecisionMapping;
import com.appodeal.ads.adapters.dtexchange.unified.DtExchangeErrorMapping;
import com.appodeal.ads.adapters.iab.appodeal.native_ad.NativeAdCallbackAdapter;
import com.appodeal.ads.adapters.iab.mraid.banner.MraidBannerAdapter;
import com.appodeal.ads.adapters.iab.mraid.banner.MraidBannerLoadCallback;
import com.appodeal.ads.adapters.iab.mraid.interstitial.MraidInterstitialAdapter;
import com.appodeal.ads.adapters.iab.mraid.interstitial.MraidInterstitialLoadCallback;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedAdapter;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidUnifiedData;
import com.appodeal.ads.adapters.iab.utils.IabAdEvent;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.network.IndexProvider;
import com.appodeal.ads.network.NetworkResponse;
import com.appodeal.ads.network.Networking;
import com.appodeal.ads.network.util.UrlUtilsKt;
import com.appodeal.ads.networking.ApiRequest;
import com.appodeal.ads.networking.ExtRequest;
import com.appodeal.ads.networking.JsonCache;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.networking.RefreshRequest;
import com.appodeal.ads.networking.ServiceEventsRequest;
import com.appodeal.ads.networking.TargetingRequest;
import com.appodeal.ads.networking.TokenRequest;
import com.appodeal.ads.networking.processors.ApiResponseHandler;
import com.appodeal.ads.privacy.EncryptionConfigRepository;
import com.appodeal.ads.regulator.shared.ConsentPreferenceUpdater;
import com.appodeal.ads.regulator.shared.ConsentPreferences;
import com.appodeal.ads.segments.InAppStats;
import com.appodeal.ads.segments.SegmentRegistry;
import com.appodeal.ads.services.ua.UaDataListener;
import com.appodeal.ads.targeting.TargetingParamsManager;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.appodeal.ads.unified.UnifiedInterstitialCallback;
import com.appodeal.ads.unified.UnifiedInterstitialParams;
import com.appodeal.consent.ConsentDebugGeography;
import com.appodeal.consent.ConsentDebugSettings;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentUpdateRequestParameters;
import com.appodeal.consent.cache.ConsentCache;
import com.appodeal.consent.debug.DebugSettingsResolverKt;
import com.appodeal.consent.ump.UmpConsentForm;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.google.android.ump.FormError;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.ironsource.adapters.applovin.interstitial.AppLovinInterstitialAdapter;
import com.ironsource.adapters.applovin.interstitial.AppLovinInterstitialListener;
import com.ironsource.adapters.applovin.rewarded.AppLovinRewardedAdapter;
import com.ironsource.adapters.applovin.rewarded.AppLovinRewardedListener;
import com.ironsource.adapters.bidmachine.banner.BidMachineBannerListener;
import com.ironsource.adapters.bidmachine.interstitial.BidMachineInterstitialListener;
import com.ironsource.adapters.bidmachine.rewarded.BidMachineRewardedListener;
import com.ironsource.adapters.inmobi.InMobiAdapter;
import com.ironsource.adapters.inmobi.rewarded.InMobiRewardedAdapter;
import com.ironsource.adapters.inmobi.rewarded.InMobiRewardedListener;
import com.ironsource.adapters.mobilefuse.MobileFuseAdapter;
import com.ironsource.adapters.mobilefuse.rewarded.RenlaRixRewardedAdapter;
import com.ironsource.adapters.mytarget.MyTargetAdapter;
import com.ironsource.adapters.mytarget.banner.MyTargetBannerAdapter;
import com.ironsource.adapters.mytarget.banner.MyTargetBannerListener;
import com.ironsource.adapters.mytarget.interstitial.MyTargetInterstitialAdapter;
import com.ironsource.adapters.pangle.banner.PangleBannerAdapter;
import com.ironsource.adapters.pangle.banner.PangleBannerListener;
import com.ironsource.adapters.pangle.interstitial.PangleInterstitialAdapter;
import com.ironsource.adapters.pangle.interstitial.PangleInterstitialListener;
import com.ironsource.adapters.vungle.interstitial.VungleInterstitialListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.adapters.*;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleError;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.banner.BannerFormat;
import org.bidon.sdk.ads.banner.BannerView;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;
import org.bidon.sdk.logs.analytic.Precision;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.bidmachine.AuctionResult;
import io.bidmachine.utils.BMError;
import kotlin.Unit;
import net.pubnative.lite.sdk.vpaid.VideoAd;

/**
 * The adapter example: Robolectric plays the Android app, and the example does the part of each
 * mediation host (Appodeal, ironSource LevelPlay and its AdQuality engine) and of each ad network:
 * it hands each adapter and handler the calls that its host would make (load, show, the network's
 * callbacks), hands each AdQuality function object a call with arguments, and prints what comes back.
 * Run: {@code mvn -q -B test-compile exec:java -pl sdk -am -Dexec.mainClass=com.vallania.sdk.example.AdapterExample}.
 */
public final class AdapterExample {

    public static void main(String[] args) {
        ExampleApp.run(Host.class);
    }

    /** Not a test for surefire: a nested class without a Test name. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        /**
         * The one recorder every section shares: listener lambdas append strings to host.calls,
         * and print pairs each step's result with the list host.take() hands back.
         */
        private final CallRecorder host = new CallRecorder();
        /**
         * Assigned once in run before any section starts. Every later step uses it as the Context
         * for views, shared preferences, the cache directory and the consent calls.
         */
        private Activity activity;

        @Test
        public void run() throws Exception {
            // setup() takes the Activity through its creation lifecycle, so the views, preferences
            // and files built on it later belong to a running Activity.
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The order matters where state is shared: appodealServices and appodealConsent write
            // into process-wide singletons that stay set for the sections after them.
            appodealAdapters();
            appodealServices();
            appodealConsent();
            levelPlayListeners();
            levelPlayAdapters();
            adQuality();
        }

        /**
         * Chooses one of four shapes. With a result and no recorded calls it prints "what:
         * result"; with both it appends the calls after a space; with only calls it prints the
         * calls alone; with neither it prints "what: no call". For example, print("X", null) after
         * one listener call prints X followed by that one-entry list.
         */
        private void print(String what, Object result) {
            List<String> calls = host.take();
            System.out.println(what + ": " + (result != null ? result + (calls.isEmpty() ? "" : " " + calls) : calls.isEmpty() ? "no call" : calls));
        }

        private void appodealAdapters() {
            System.out.println("== Appodeal adapters");
            AppodealUnityBannerView unityBanner = new AppodealUnityBannerView();
            FrameLayout banner = new FrameLayout(activity);
            // The runnable gets both AppodealUnityBannerView and a fresh FrameLayout. The next
            // print reads the FrameLayout's gravity and the container's offsets and parent, so its
            // effect shows on one line.
            new BannerLayoutRunnable(unityBanner, activity, 4, 320, -3, 8, banner).run();
            // Printing the gravity in hex keeps combined Gravity flags readable as separate bits.
            print("BannerLayoutRunnable (right, bottom)", "gravity 0x" + Integer.toHexString(((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity)
                    + ", offsets " + unityBanner.container.horizontalOffset + "/" + unityBanner.container.verticalOffset
                    + ", shown " + (unityBanner.container.getParent() != null));
            // Puts the CASES arrays of four switch-mapping classes on one line so the mappings can
            // be compared side by side.
            print("switch maps (AppLovin load state, cache state, Bidon precision, DT Exchange error)",
                    Arrays.toString(AdLoadStateMapping.CASES) + " " + Arrays.toString(InterstitialStateMapping.CASES)
                            + " " + Arrays.toString(BidonPrecisionMapping.CASES) + " " + Arrays.toString(DtExchangeErrorMapping.CASES));
            // Fills title, body, call to action, star rating and advertiser, so the formatter's
            // debug string has each of those fields to render.
            print("MaxNativeAdFormatter", MaxNativeAdFormatter.toDebugString(new MaxNativeAd.Builder().setTitle("Title").setBody("Body")
                    .setCallToAction("Install").setStarRating(4.5).setAdvertiser("Advertiser").build()));
            // The action gets null where an ad would go and an adapter built from a one-entry map,
            // covering the no-ad case the label names.
            print("LoadRewardedAdAction without an ad", ConsentCalls.loadRewardedAd(
                    new LoadRewardedAdAction(null, new AppLovinMaxRewardedAdapter(Collections.singletonMap("mediation", "appodeal")))));

            // The listener is a Kotlin function type, so the lambda must return Unit.INSTANCE. It
            // records each event as listener(event) for the next print.
            NativeAdCallbackAdapter nativeCallback = new NativeAdCallbackAdapter(event -> {
                host.calls.add("listener(" + event + ")");
                return Unit.INSTANCE;
            });
            nativeCallback.onAdLoaded();
            nativeCallback.onAdEvent(new IabAdEvent("impression"));
            nativeCallback.onAdDismissed();
            // A null result makes print show only the listener entries recorded by the three
            // callbacks above.
            print("NativeAdCallbackAdapter", null);

            // One renderer object backs both the MRAID banner adapter and the MRAID interstitial
            // adapter below.
            MraidUnifiedAdapter renderer = host.of(MraidUnifiedAdapter.class);
            MraidBannerLoadCallback mraidBanner = new MraidBannerLoadCallback(new MraidBannerAdapter(renderer),
                    new UnifiedBannerParams(), host.of(UnifiedBannerCallback.class));
            // The same load callback gets a success and then a failure, so the printed calls show
            // what each path forwards to the unified callback.
            mraidBanner.onLoaded(activity, new MraidUnifiedData("<div>banner</div>"));
            mraidBanner.onLoadFailed(new LoadingError("no fill"));
            print("MraidBannerLoadCallback loaded, then failed", null);
            MraidInterstitialLoadCallback mraidInterstitial = new MraidInterstitialLoadCallback(new MraidInterstitialAdapter(renderer),
                    new UnifiedInterstitialParams(), host.of(UnifiedInterstitialCallback.class));
            mraidInterstitial.onLoaded(activity, new MraidUnifiedData("<div>interstitial</div>"));
            mraidInterstitial.onLoadFailed(new LoadingError("timeout"));
            print("MraidInterstitialLoadCallback loaded, then failed", null);

            // The adapter stays in a local so its bannerView field can be set between the two
            // onAdLoaded calls.
            BidonBannerAdapter bidonAdapter = new BidonBannerAdapter();
            BannerListenerAdapter bidon = new BannerListenerAdapter(bidonAdapter, host.of(UnifiedBannerCallback.class));
            Ad ad = new Ad("bidon");
            // This first load arrives while bannerView is still unset, the case the next print
            // labels as loaded without a view.
            bidon.onAdLoaded(ad, new AuctionInfo("auction-1"));
            print("Bidon banner loaded without a view", null);
            // With a view assigned, the same ad is loaded again and then taken through shown,
            // revenue, click, show failure, expiry, and a load failure with a null ad.
            bidonAdapter.bannerView = new BannerView(activity, BannerFormat.Banner);
            bidon.onAdLoaded(ad, new AuctionInfo("auction-1"));
            bidon.onAdShown(ad);
            bidon.onRevenuePaid(ad, new AdValue(0.0021, "USD", Precision.Precise));
            bidon.onAdClicked(ad);
            bidon.onAdShowFailed(new BidonError("render"));
            bidon.onAdExpired(ad);
            bidon.onAdLoadFailed(null, new BidonError("no fill"));
            print("Bidon banner callbacks", null);
            // The input has a scheme, a path and a query around the host name, so the printed
            // value shows which of these extractHost keeps.
            print("extractHost", UrlUtilsKt.extractHost("https://a.appodeal.example/v1?x=1"));
        }

        private void appodealServices() throws Exception {
            System.out.println("== Appodeal host services");
            // The resulting object is cast to ApiRequest and passed to handleResponse as the
            // request being answered.
            ApiRequest request = (ApiRequest) host.of(ApiRequest.class, TokenRequest.class, ServiceEventsRequest.class,
                    TargetingRequest.class, RefreshRequest.class, ExtRequest.class, JsonCache.class);
            // Kept in locals and passed into the handler's constructor, so their state can be read
            // back after handleResponse returns.
            TargetingParamsManager targeting = new TargetingParamsManager();
            EncryptionConfigRepository encryption = new EncryptionConfigRepository();
            // One JSON answer carries a key for each part the handler may process, including a
            // placements list whose second entry has no id and an ext object with two fields.
            new ApiResponseHandler(host.of(IndexProvider.class), new ContextProvider(activity, null), host.of(UaDataListener.class),
                    targeting, encryption).handleResponse(request, new NetworkResponse.JsonResult(new JSONObject(
                    "{\"token\":{\"t\":\"abc\"},\"service_events\":[{\"e\":1}],\"targeting_params\":{\"age\":30},\"refresh\":true,"
                            + "\"clear_last_index\":true,\"app_data\":{\"ad_box_size\":3},\"for_kids\":true,\"ext\":{\"ef\":1,\"bk\":\"\"},"
                            + "\"user_data\":{\"inapp_amount\":2.5},\"placements\":[{\"id\":7},{\"name\":\"no id\"}],"
                            + "\"session_drop_store\":true,\"segments\":[{\"id\":1}]}")));
            // Reads back the two local objects and several process-wide singletons. The singleton
            // values stay set for the rest of the run.
            print("ApiResponseHandler", "token " + SdkState.INSTANCE.getTokenJson() + " stored " + SdkState.INSTANCE.getKeyValueStorage().getValue().getToken()
                    + ", targeting " + targeting.getParams() + ", ad box " + AdSettings.INSTANCE.getAdBoxSize()
                    + ", for kids " + AdSettings.INSTANCE.getForKids() + ", refreshes " + AdRefresher.INSTANCE.getRefreshCount()
                    + ", encryption " + encryption.getConfig().getFlag() + "/" + encryption.getConfig().getKey()
                    + ", in-app " + InAppStats.instance.inAppAmount + "/" + InAppStats.instance.hasInApps
                    + ", segments " + SegmentRegistry.INSTANCE.getCommitted().keySet());

            SharedPreferences preferences = activity.getSharedPreferences("iab", Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once, so the updater constructed next
            // already reads the stored TC string.
            preferences.edit().putString("IABTCF_TCString", "CPx-TC").apply();
            ConsentPreferences consentPreferences = new ConsentPreferences();
            // The same ConsentPreferences object is updated for the listed key and then for a key
            // outside that list, so getUpdates shows how each was handled.
            new ConsentPreferenceUpdater("IABTCF_TCString", consentPreferences, preferences).update();
            new ConsentPreferenceUpdater("unlisted", consentPreferences, preferences).update();
            print("ConsentPreferenceUpdater IABTCF_TCString, then an unlisted key", consentPreferences.getUpdates());
        }

        private void appodealConsent() throws Exception {
            System.out.println("== Appodeal consent");
            // Calls the consent loader with the activity and then with null, the case the label
            // calls without a context.
            print("LoadConsentUseCase", ConsentCalls.loadConsent(activity));
            print("LoadConsentUseCase without a context", ConsentCalls.loadConsent(null));
            print("RequestConsentInfoUseCase", ConsentCalls.requestConsentInfo(new ContextProvider(activity, activity), "app-key"));
            // The debug settings go onto the ConsentManager singleton first, so the resolve call
            // that follows runs with them in place.
            ConsentManager.INSTANCE.setDebugSettings(new ConsentDebugSettings(ConsentDebugGeography.EEA, Collections.singletonList("0")));
            print("debug settings resolved", DebugSettingsResolverKt.resolve(activity));

            // The consent requests below go to a local server. The base URL is set to its port,
            // and the finally block clears the URL and stops the server even when a step throws.
            HttpServer server = consentServer();
            try {
                Networking.INSTANCE.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
                ConsentCache cache = new ConsentCache();
                ConsentUpdateRequestParameters parameters = new ConsentUpdateRequestParameters(activity, "app-key", "appodeal", "3.4.0", false);
                // A fresh ConsentCache is used, so the entries printed later come only from this
                // exchange.
                print("ConsentFileLoader", ConsentCalls.resolveConsentInformation(parameters, cache));
                File privacyForm = new File(activity.getCacheDir(), "privacy_form.html");
                // The privacy form file is written asynchronously, so this polls at most 100
                // times, 20 ms apart, and gives up after about two seconds. The loop ends as soon
                // as the file appears.
                for (int i = 0; i < 100 && !privacyForm.exists(); i++) {
                    Thread.sleep(20);
                }
                // Reports the cache's entries and, for each of the two form files, whether it
                // exists in the cache directory.
                print("  consent entries from the silent update", cache.getEntries() + ", forms cached: "
                        + new File(activity.getCacheDir(), "consent_form.html").exists() + "/" + privacyForm.exists());
            } finally {
                // Setting the base URL back to null before stopping keeps later networking calls
                // from targeting a port that is about to close.
                Networking.INSTANCE.setBaseUrl(null);
                // A delay of 0 makes stop close the server without waiting for open exchanges to
                // finish.
                server.stop(0);
            }

            UmpConsentForm umpForm = new UmpConsentForm();
            print("UmpConsentForm prepare", ConsentCalls.prepare(umpForm, activity));
            // The dismissal callback records the error it gets. Idling the main looper runs
            // whatever show posted there before print reads the recording.
            umpForm.show(activity, error -> host.calls.add("onConsentFormDismissed(" + error + ")"));
            shadowOf(Looper.getMainLooper()).idle();
            print("UmpConsentForm show", null);
            // Each failure listener gets its own FormError, and the helper's result is printed as
            // it comes back.
            print("LoadFailureListener", ConsentCalls.formLoadFailure(new FormError(2, "no form")));
            print("InfoUpdateFailureListener", ConsentCalls.infoUpdateFailure(new FormError(1, "offline")));
        }

        /** The consent server, on this machine: its check answer's headers tell the consent state. */
        private static HttpServer consentServer() throws Exception {
            // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0
            // asks for the system default queue length.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // The check endpoint answers with four consent headers and an HTML body. The update
            // endpoint returns a JSON consent map, and privacy_form returns the options HTML.
            server.createContext("/consent_manager/check", exchange -> {
                exchange.getResponseHeaders().add("X-ConsentStatus", "Obtained");
                exchange.getResponseHeaders().add("X-CMP-Type", "None");
                exchange.getResponseHeaders().add("X-Consent-Update", "true");
                exchange.getResponseHeaders().add("X-PrivacyOptionsStatus", "Required");
                answer(exchange, "<html>consent form</html>");
            });
            server.createContext("/consent_manager/update", exchange -> answer(exchange, "{\"consent\":{\"vendor-1\":{\"granted\":true}}}"));
            server.createContext("/consent_manager/privacy_form", exchange -> answer(exchange, "<html>privacy options</html>"));
            server.start();
            return server;
        }

        private static void answer(HttpExchange exchange, String body) throws java.io.IOException {
            // Reads the whole request body before replying, so the exchange is fully consumed
            // first.
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters, because bytes are what get
            // written. For the ASCII privacy_form body both counts are 28.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange finishes the response and releases the connection.
            exchange.close();
        }

        private void levelPlayListeners() {
            System.out.println("== ironSource LevelPlay network listeners");
            // One ad object serves every AppLovin callback below, so the listeners see a single ad
            // across load, display, playback and click.
            AppLovinAd appLovinAd = host.of(AppLovinAd.class);
            AppLovinInterstitialAdapter appLovinInterstitial = new AppLovinInterstitialAdapter();
            // The listener holds the adapter only through a WeakReference. The local
            // appLovinInterstitial keeps it reachable so its availability flag can be printed
            // afterwards.
            AppLovinInterstitialListener appLovin = new AppLovinInterstitialListener(host.of(InterstitialAdListener.class),
                    new WeakReference<>(appLovinInterstitial));
            // Runs the full interstitial lifecycle and then a load failure, so the printed
            // availability is the value after that last failure.
            appLovin.adReceived(appLovinAd);
            appLovin.adDisplayed(appLovinAd);
            appLovin.videoPlaybackBegan(appLovinAd);
            appLovin.videoPlaybackEnded(appLovinAd, 100, true);
            appLovin.adClicked(appLovinAd);
            appLovin.adHidden(appLovinAd);
            appLovin.failedToReceiveAd(204);
            print("AppLovin interstitial", "available " + appLovinInterstitial.interstitialAdAvailable);
            AppLovinRewardedAdapter appLovinRewarded = new AppLovinRewardedAdapter();
            AppLovinRewardedListener appLovinRewardedListener = new AppLovinRewardedListener(host.of(RewardedVideoAdListener.class),
                    new WeakReference<>(appLovinRewarded));
            appLovinRewardedListener.adReceived(appLovinAd);
            appLovinRewardedListener.videoPlaybackBegan(appLovinAd);
            // Playback ends twice, first with 60 and false and then with 100 and true, so both
            // argument pairs reach the rewarded listener before the reward and a load failure.
            appLovinRewardedListener.videoPlaybackEnded(appLovinAd, 60, false);
            appLovinRewardedListener.videoPlaybackEnded(appLovinAd, 100, true);
            appLovinRewardedListener.userRewardVerified(appLovinAd, Collections.emptyMap());
            appLovinRewardedListener.failedToReceiveAd(-1);
            print("AppLovin rewarded", "available " + appLovinRewarded.rewardedAdAvailable);

            // One 320 by 50 layout params object is passed to the BidMachine, myTarget and Pangle
            // banner listeners.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(320, 50);
            BidMachineBannerListener bidMachineBanner = new BidMachineBannerListener(host.of(BannerAdListener.class), layoutParams);
            io.bidmachine.banner.BannerView bidMachineView = new io.bidmachine.banner.BannerView(activity, new AuctionResult("creative-7"));
            bidMachineBanner.onAdLoaded(bidMachineView);
            bidMachineBanner.onAdImpression(bidMachineView);
            bidMachineBanner.onAdClicked(bidMachineView);
            bidMachineBanner.onAdLoadFailed(bidMachineView, new BMError(103, "no fill"));
            print("BidMachine banner", null);
            // The interstitial and rewarded listeners take no layout params. Each gets its own ad
            // object built from an AuctionResult.
            BidMachineInterstitialListener bidMachineInterstitial = new BidMachineInterstitialListener(host.of(InterstitialAdListener.class));
            io.bidmachine.interstitial.InterstitialAd bidMachineAd = new io.bidmachine.interstitial.InterstitialAd(new AuctionResult(""));
            bidMachineInterstitial.onAdLoaded(bidMachineAd);
            bidMachineInterstitial.onAdImpression(bidMachineAd);
            bidMachineInterstitial.onAdShowFailed(bidMachineAd, new BMError(108, "expired"));
            bidMachineInterstitial.onAdClosed(bidMachineAd, true);
            print("BidMachine interstitial", null);
            BidMachineRewardedListener bidMachineRewarded = new BidMachineRewardedListener(host.of(RewardedVideoAdListener.class));
            io.bidmachine.rewarded.RewardedAd bidMachineRewardedAd = new io.bidmachine.rewarded.RewardedAd(new AuctionResult("creative-8"));
            bidMachineRewarded.onAdLoaded(bidMachineRewardedAd);
            bidMachineRewarded.onAdRewarded(bidMachineRewardedAd);
            bidMachineRewarded.onAdExpired(bidMachineRewardedAd);
            print("BidMachine rewarded", null);

            InMobiRewardedListener inMobi = new InMobiRewardedListener(host.of(RewardedVideoAdListener.class));
            // The InMobi ad is built with the listener itself, and the listener is then driven
            // directly rather than by the ad.
            InMobiInterstitial inMobiAd = new InMobiInterstitial(activity, 1234L, inMobi);
            inMobi.onAdLoadSucceeded(inMobiAd, new AdMetaInfo("creative-9"));
            inMobi.onAdImpression(inMobiAd);
            // The reward callback gets null for its rewards argument. The last event is a no-fill
            // load failure after the dismissal.
            inMobi.onRewardsUnlocked(inMobiAd, null);
            inMobi.onAdDismissed(inMobiAd);
            inMobi.onAdLoadFailed(inMobiAd, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, null));
            print("InMobi rewarded", null);

            MyTargetBannerListener myTarget = new MyTargetBannerListener(host.of(BannerAdListener.class), layoutParams);
            MyTargetView myTargetView = new MyTargetView(activity);
            myTarget.onLoad(myTargetView);
            myTarget.onShow(myTargetView);
            // The loading error is an anonymous implementation of the interface that returns a
            // fixed code and message.
            myTarget.onNoAd(new IAdLoadingError() {
                @Override
                public int getCode() {
                    return 1001;
                }

                @Override
                public String getMessage() {
                    return "no ad";
                }
            }, myTargetView);
            print("myTarget banner", null);

            PangleBannerAdapter pangleBannerAdapter = new PangleBannerAdapter();
            PangleBannerListener pangleBanner = new PangleBannerListener(host.of(BannerAdListener.class), new WeakReference<>(pangleBannerAdapter), layoutParams);
            // The banner ad wraps a plain TextView. The print afterwards reports whether the
            // adapter still holds a bannerAd after the error.
            pangleBanner.onAdLoaded(new PAGBannerAd(new TextView(activity)));
            pangleBanner.onAdShowed();
            pangleBanner.onError(20001, "no fill");
            print("Pangle banner", "ad kept " + (pangleBannerAdapter.bannerAd != null));
            // As with the AppLovin adapters, the Pangle interstitial adapter is held locally
            // because the listener keeps only a WeakReference. Its availability flag is printed
            // after the closing error.
            PangleInterstitialAdapter pangleInterstitialAdapter = new PangleInterstitialAdapter();
            PangleInterstitialListener pangleInterstitial = new PangleInterstitialListener(host.of(InterstitialAdListener.class),
                    new WeakReference<>(pangleInterstitialAdapter));
            pangleInterstitial.onAdLoaded(new PAGInterstitialAd());
            pangleInterstitial.onAdShowed();
            pangleInterstitial.onAdDismissed();
            pangleInterstitial.onError(40000, "timeout");
            print("Pangle interstitial", "available " + pangleInterstitialAdapter.interstitialAdAvailability);

            // The Vungle listener gets no adapter reference and print gets a null result, so only
            // the recorded calls show its effect.
            VungleInterstitialListener vungle = new VungleInterstitialListener(host.of(InterstitialAdListener.class));
            BaseAd vungleAd = new BaseAd("creative-10");
            vungle.onAdLoaded(vungleAd);
            vungle.onAdImpression(vungleAd);
            vungle.onAdEnd(vungleAd);
            vungle.onAdFailedToPlay(vungleAd, new VungleError(304, "can't play"));
            print("Vungle interstitial", null);
        }

        private void levelPlayAdapters() {
            System.out.println("== ironSource LevelPlay adapters");
            // One bidding callback and two AdData objects serve every adapter in this section.
            // placement carries numeric ids, while unparsable carries "abc" for both, which drives
            // the bad-placement and bad-slot loads.
            BiddingDataCallback bidding = host.of(BiddingDataCallback.class);
            AdData placement = new AdData("bid-payload", Map.of("placementId", "1234", "slotId", "42"));
            AdData unparsable = new AdData("bid-payload", Map.of("placementId", "abc", "slotId", "abc"));

            InMobiRewardedAdapter inMobi = new InMobiRewardedAdapter(new NetworkSettings("InMobi"));
            RewardedVideoAdListener rewarded = host.of(RewardedVideoAdListener.class);
            // Bidding data is collected before a network adapter is set and again after, the
            // bidding twice of the label.
            inMobi.collectBiddingData(null, activity, bidding);
            inMobi.setNetworkAdapter(new InMobiAdapter());
            inMobi.collectBiddingData(null, activity, bidding);
            // The unparsable load comes first, then a real load. Idling the main looper lets
            // posted load work finish before availability is checked.
            inMobi.loadAd(unparsable, activity, rewarded);
            inMobi.loadAd(placement, activity, rewarded);
            shadowOf(Looper.getMainLooper()).idle();
            // Availability is captured between load and show, and this is the value printed.
            boolean available = inMobi.isAdAvailable(placement);
            inMobi.showAd(placement, activity, rewarded);
            // A second idle runs what show posted before the ad is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            inMobi.destroyAd(placement);
            print("InMobi rewarded: bidding twice, bad placement, load, show", "available after load " + available);

            RenlaRixRewardedAdapter renlaRix = new RenlaRixRewardedAdapter(new NetworkSettings("MobileFuse"));
            renlaRix.setNetworkAdapter(new MobileFuseAdapter());
            renlaRix.collectBiddingData(null, activity, bidding);
            // Showing before any load is the first case, followed by the regular load,
            // availability check, show and destroy.
            renlaRix.showAd(placement, activity, rewarded);
            renlaRix.loadAd(placement, activity, rewarded);
            available = renlaRix.isAdAvailable(placement);
            renlaRix.showAd(placement, activity, rewarded);
            renlaRix.destroyAd(placement);
            print("RenlaRix rewarded: bidding, show before load, load, show", "available after load " + available);

            MyTargetBannerAdapter myTargetBanner = new MyTargetBannerAdapter(new NetworkSettings("MyTarget"));
            myTargetBanner.setNetworkAdapter(new MyTargetAdapter());
            BannerAdListener banner = host.of(BannerAdListener.class);
            myTargetBanner.collectBiddingData(null, activity, bidding);
            // Loads first with LEADERBOARD, the unsupported size in the label, then with
            // RECTANGLE. destroyAd runs before the looper is idled, so anything the loads posted
            // to the main looper runs only after the destroy.
            myTargetBanner.loadAd(placement, activity, new ISBannerSize("LEADERBOARD"), banner);
            myTargetBanner.loadAd(placement, activity, new ISBannerSize("RECTANGLE"), banner);
            myTargetBanner.destroyAd(placement);
            shadowOf(Looper.getMainLooper()).idle();
            print("myTarget banner: bidding, unsupported size, rectangle", null);

            MyTargetInterstitialAdapter myTargetInterstitial = new MyTargetInterstitialAdapter(new NetworkSettings("MyTarget"));
            InterstitialAdListener interstitial = host.of(InterstitialAdListener.class);
            // This adapter gets no setNetworkAdapter call. It loads the unparsable slot first and
            // then the numeric one.
            myTargetInterstitial.loadAd(unparsable, activity, interstitial);
            myTargetInterstitial.loadAd(placement, activity, interstitial);
            available = myTargetInterstitial.isAdAvailable(placement);
            myTargetInterstitial.showAd(placement, activity, interstitial);
            myTargetInterstitial.destroyAd(placement);
            print("myTarget interstitial: bad slot, load, show", "available after load " + available);
        }

        private void adQuality() {
            System.out.println("== ironSource AdQuality function objects");
            // One CallContext is shared by every function invocation below.
            CallContext call = new CallContext();
            // Only the headline, body, icon and store views are set on the native view. The other
            // four view getters receive the same view with no matching part set.
            com.google.android.gms.ads.formats.UnifiedNativeAdView nativeView = new com.google.android.gms.ads.formats.UnifiedNativeAdView(activity);
            nativeView.setHeadlineView(new TextView(activity));
            nativeView.setBodyView(new TextView(activity));
            nativeView.setIconView(new android.widget.ImageView(activity));
            nativeView.setStoreView(new TextView(activity));
            // One GoogleAdsAdapter backs all nine view and reward getters.
            GoogleAdsAdapter google = new GoogleAdsAdapter();
            // The list and the arguments array are parallel: function i is invoked with row i, so
            // both hold 28 entries in matching order. Adding a function needs a row at the same
            // index, or the loop runs past the array.
            List<AdapterFunction> functions = new ArrayList<>(List.of(
                    new AdContextDataExtractor(new NamedKey()), new AdCreativeIdExtractor(new AdRequestSource()), new AdJsonExtractor(new AdRequestSource()),
                    new AdObjectLoadOptionsExtractor(new AdObjectSource()), new AdResponseVastExtractor(new AdResponseSource()),
                    new AppOpenCallbackFactory(new InterstitialSource()), new FullScreenCallbackFactory(new InterstitialSource()),
                    new ApsAdFormatExtractor(new ApsAdSource()), new ApsAdSlotUuidExtractor(new ApsAdSource()), new BeaconUriGetter(new SmaatoAdapter()),
                    new HeadlineViewGetter(google), new BodyViewGetter(google), new IconViewGetter(google), new ImageViewGetter(google),
                    new MediaViewGetter(google), new PriceViewGetter(google), new StarRatingGetter(google), new StoreViewGetter(google),
                    new RewardTypeGetter(google), new CampaignIconUrlExtractor(new CampaignSource()), new CampaignIdExtractor(new CampaignSource()),
                    new CreativeDataGetter(new PubnativeAdapter()), new LinkTypeGetter(new MBridgeAdapter()),
                    new PlacementNameGetter(new TapjoyAdapter()), new PlacementUrlGetter(new TapjoyAdapter()),
                    new EventListenerSetter(new SmaatoAdapter()), new RewardedListenerSetter(new SmaatoAdapter()),
                    new VideoAdListenerSetter(new AdRequestSource())));
            // The ad, campaign and placement data objects are created once because two consecutive
            // functions each read the same one.
            com.amazon.aps.ads.ApsAd apsAd = new com.amazon.aps.ads.ApsAd("BANNER", "slot-uuid-1");
            com.mintegral.msdk.base.entity.CampaignEx campaign = new com.mintegral.msdk.base.entity.CampaignEx("campaign-3", "https://cdn.example/icon.png");
            com.tapjoy.TJPlacementData tapjoy = new com.tapjoy.TJPlacementData("main_menu", "https://tapjoy.example/p");
            VideoAd videoAd = new VideoAd();
            // Most rows hold one argument, and the last three hold two each. The RewardItem lambda
            // needs its cast because an Object array element gives a lambda no functional target
            // type.
            Object[][] arguments = {
                    {new com.inmobi.media.ads.network.common.model.Ad("ctx-data")}, {new net.pubnative.lite.sdk.models.Ad("creative-11")},
                    {new net.pubnative.lite.sdk.models.Ad("creative-12")}, {new com.unity3d.ads.core.data.model.AdObject("load-options")},
                    {new com.smaato.sdk.core.mvvm.model.AdResponse("<VAST/>")}, {new com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() { }},
                    {new com.google.android.gms.ads.FullScreenContentCallback() { }}, {apsAd}, {apsAd}, {new com.smaato.sdk.video.vast.model.VastBeacon("https://beacon.example/imp")},
                    {nativeView}, {nativeView}, {nativeView}, {nativeView}, {nativeView}, {nativeView}, {nativeView}, {nativeView},
                    {(com.google.android.gms.ads.reward.RewardItem) () -> "coins"}, {campaign}, {campaign},
                    {new net.pubnative.lite.sdk.vpaid.models.vpaid.CreativeParams("{\"ad\":1}")}, {new com.mbridge.msdk.foundation.entity.CampaignEx(8)},
                    {tapjoy}, {tapjoy},
                    {host.of(com.smaato.sdk.interstitial.viewmodel.EventListenerNotificationsInterface.class), host.of(com.smaato.sdk.interstitial.EventListener.class)},
                    {host.of(com.smaato.sdk.rewarded.viewmodel.RewardedAdEventListenerNotifications.class), host.of(com.smaato.sdk.rewarded.EventListener.class)},
                    {videoAd, host.of(net.pubnative.lite.sdk.vpaid.VideoAdListener.class)}};
            for (int i = 0; i < functions.size(); i++) {
                // Each row goes through Arrays.asList and into a new ArrayList, so invoke receives
                // a resizable list of its own rather than a fixed-size view of the row.
                Object result = functions.get(i).invoke(new ArrayList<>(Arrays.asList(arguments[i])), call);
                print(functions.get(i).getClass().getSimpleName(), CallRecorder.describe(result));
            }
            // The last row handed videoAd to VideoAdListenerSetter, and its adListener field is
            // read afterwards to show the outcome.
            print("  VideoAd's listener set", videoAd.adListener);

            // The manager is shared through SdkHost by the init listener and the task below.
            // initFailures is read through the class, so it is a static field shared by every
            // manager.
            AdQualityManager manager = new AdQualityManager("sdk-key-1");
            AdQualityInitListenerAdapter init = new AdQualityInitListenerAdapter(new SdkHost(manager));
            // Initialization fails first and then succeeds, so the printed pair shows the failure
            // count and the initialized flag after both events.
            init.adQualitySdkInitFailed(ISAdQualityInitError.INIT_FAILED, "bad key");
            init.adQualitySdkInitSuccess();
            print("AdQualityInitListenerAdapter failed, then succeeded", "failures " + AdQualityManager.initFailures + ", initialised " + manager.initialized);
            // The task reaches the manager through SdkHostHolder and SdkHost. The print reads what
            // its event manager recorded as sent.
            new SingleItemTask(new SdkHostHolder(new SdkHost(manager)), "item-1").run();
            print("SingleItemTask (event name blanked)", manager.eventManager.sent);
            // Priorities 3, 1, 2 start out of order, so the digits printed after sorting, such as
            // 123 or 321, show the order the comparator imposes.
            List<PriorityItem> items = new ArrayList<>(List.of(new PriorityItem(3), new PriorityItem(1), new PriorityItem(2)));
            items.sort(new PriorityComparator());
            StringBuilder order = new StringBuilder();
            for (PriorityItem item : items) {
                order.append(item.getPriority());
            }
            print("PriorityComparator", order);
            // Only the code field, 7, is printed; the message and cause are built but not shown.
            print("ErrorCodeException", new ErrorCodeException(7, "rule failed", new IllegalStateException("cause")).code);
        }
    }
}
