package com.vallania.sdk.example;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.dravivan.sdk.ad.video.RewardedVideoListener;
import com.vallania.sdk.base.common.DravivanIds;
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
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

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
