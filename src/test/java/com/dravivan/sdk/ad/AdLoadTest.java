/*
 * Every test runs against the AdServer from SdkTestHost, with the SDK initialised again before
 * each test. Loads go through the static RewardedVideoAd and InterstitialAd facades. The
 * listener's outcome is stored in an AtomicReference, and SdkTestHost.await waits for it. The
 * assertions then check readiness, the file cache and the requests the server recorded. The
 * placement id chooses the outcome: 1001 and 1002 load, while 1004, 1005 and 1006 fail with
 * different error codes.
 */
package com.dravivan.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.RewardedVideoAd;
import com.dravivan.sdk.ad.video.RewardedVideoListener;
import com.vallania.sdk.base.common.DravivanIds;
import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.DravivanBidHelper;
import com.vallania.sdk.base.network.DravivanBidResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/** Rewarded and interstitial loads through the public facades, by bid, and their failures. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {

    private AdServer server;

    @Before
    public void initialize() throws Exception {
        // Runs before every test, so each test gets the server and a fresh initialisation with
        // logging set to NONE.
        server = SdkTestHost.server();
        SdkTestHost.initialize("load-key", VallaniaLog.LogLevel.NONE, false);
    }

    /** Loads a rewarded placement and returns "success" or the error the listener got. */
    private static Object loadRewarded(String unitId, String bid) {
        // A null bid with no extras selects the plain loadAd(unitId) overload below.
        return loadRewarded(unitId, bid, null);
    }

    private static Object loadRewarded(String unitId, String bid, Map<String, Object> extras) {
        // An AtomicReference lets the listener's write be seen by the polling in await, whichever
        // thread the callback runs on.
        AtomicReference<Object> result = new AtomicReference<>();
        // Set before the load so that this load's outcome reaches the listener created here.
        RewardedVideoAd.setAdListener(unitId, new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String id) {
                result.set("success");
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String id, Error error) {
                result.set(error);
            }
        });
        // Extras take precedence: when they are given, the bid argument is ignored.
        if (extras != null) {
            RewardedVideoAd.loadAd(unitId, extras);
        } else if (bid == null) {
            RewardedVideoAd.loadAd(unitId);
        } else {
            RewardedVideoAd.loadAd(unitId, bid);
        }
        // Waits until either callback has stored a value. Success is stored as the string
        // "success" and failure as the Error, which the tests cast.
        SdkTestHost.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void rewardedAdLoadsItsVideoAndIsReady() {
        assertEquals("success", loadRewarded("1001", null));
        assertTrue(RewardedVideoAd.isReady("1001"));
        // A successful load also downloads the video, so its URL under the server's media path
        // must be in FileCache.
        assertTrue(FileCache.isCached(server.baseUrl() + "/media/1001.mp4"));
        // The ad request body carries the placement id as a JSON number, "pid":1001.
        assertTrue(server.received("/ad").stream().anyMatch(r -> r.body().contains("\"pid\":1001")));
    }

    @Test
    public void loadExtrasReachTheRequestAndDestroyForgetsTheAd() {
        // Destroyed first so this load starts with no ad held for 1001.
        RewardedVideoAd.destroy("1001");
        assertEquals("success", loadRewarded("1001", null, Collections.singletonMap("host_tag", "demo")));
        // The extras entry appears as a JSON field in the ad request body.
        assertTrue(server.received("/ad").stream().anyMatch(r -> r.body().contains("\"host_tag\":\"demo\"")));
        RewardedVideoAd.destroy("1001");
        // After destroy, the unit no longer reports ready.
        assertFalse(RewardedVideoAd.isReady("1001"));
    }

    @Test
    public void interstitialAdLoadsAndIsReady() {
        AtomicReference<Object> result = new AtomicReference<>();
        InterstitialAd.setAdListener("1002", new InterstitialAdListener() {
            @Override
            public void onAdLoadSuccess(String unitId) {
                result.set("success");
            }

            @Override
            public void onAdLoadFailed(String unitId, Error error) {
                result.set(error);
            }
        });
        InterstitialAd.setLocalExtra("1002", Collections.<String, Object>emptyMap()); // a host's read-only map
        InterstitialAd.loadAd("1002");
        SdkTestHost.await(() -> result.get() != null);
        assertEquals("success", result.get());
        assertTrue(InterstitialAd.isReady("1002"));
    }

    @Test
    public void loadByTheRequestIdOfABid() {
        AtomicReference<DravivanBidResponse> bid = new AtomicReference<>();
        // A bid for placement 1001 is requested first; its request id is then passed to the load.
        DravivanBidHelper.bidRequest("1001", "1001", new DravivanBidHelper.BidResultListener() {
            @Override
            public void onSuccessResponse(DravivanBidResponse response) {
                bid.set(response);
            }

            @Override
            public void onErrorResponse(String message) {
            }
        });
        SdkTestHost.await(() -> bid.get() != null);
        String requestId = bid.get().getRequestId();

        assertEquals("success", loadRewarded("1001", requestId));
        // The bid's request id is sent as the last query parameter of the ad request.
        assertTrue(server.received("/ad").stream().anyMatch(r -> r.query().endsWith("request_id=" + requestId)));
        DravivanIds ids = new DravivanIds();
        ids.setUnitId("1001");
        ids.setBiddingRequestId(requestId);
        // Readiness by DravivanIds matches the bidding request id as well as the unit id, so a
        // different bid id on the same unit reports not ready.
        assertTrue(RewardedVideoAd.isReady(ids));
        ids.setBiddingRequestId("another-bid");
        assertFalse(RewardedVideoAd.isReady(ids));
    }

    @Test
    public void noFillUnknownPlacementAndBlockedDeviceFailWithTheirCodes() {
        Object noFill = loadRewarded("1004", null);
        // 20105 is the no-fill code for placement 1004.
        assertEquals(20105, ((Error) noFill).getErrorCode());
        // the failed load is over: a second one is not refused as in progress (20102)
        assertEquals(20105, ((Error) loadRewarded("1004", null)).getErrorCode());
        // Neither failed load leaves an ad ready.
        assertFalse(RewardedVideoAd.isReady("1004"));
        // 1006 is expected to fail with 20107, and 1005 with 20110, in the order the test name
        // lists unknown placement and blocked device.
        assertEquals(20107, ((Error) loadRewarded("1006", null)).getErrorCode());
        Object blocked = loadRewarded("1005", null);
        assertEquals(20110, ((Error) blocked).getErrorCode());
    }
}
