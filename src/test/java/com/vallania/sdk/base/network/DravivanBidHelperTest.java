/*
 * Drives DravivanBidHelper against the local test ad server. Each test first initializes the SDK
 * and waits until the fetched app settings show the expected appId, and bid() turns the
 * asynchronous bid callback into a returned value. One test checks a successful bid's request id,
 * price and win URL, and that reporting the win URL reaches the server. The other checks that
 * placement 1003 fails both with okHttpSwitch left alone and with it set to 1, while placement
 * 1002 still succeeds.
 */
package com.vallania.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.SdkTestHost;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/** The server-side bid on both transports, its win URL and its failure. */
@RunWith(RobolectricTestRunner.class)
public class DravivanBidHelperTest {

    /**
     * The placement string goes in as both arguments. compareAndSet keeps only the first callback,
     * and errors come back as text prefixed "error: ", so callers tell success from failure by the
     * result's type.
     */
    private static Object bid(String placement) {
        AtomicReference<Object> result = new AtomicReference<>();
        DravivanBidHelper.bidRequest(placement, placement, new DravivanBidHelper.BidResultListener() {
            @Override
            public void onSuccessResponse(DravivanBidResponse response) {
                result.compareAndSet(null, response);
            }

            @Override
            public void onErrorResponse(String message) {
                result.compareAndSet(null, "error: " + message);
            }
        });
        SdkTestHost.await(() -> result.get() != null);
        return result.get();
    }

    private static void initialize() throws Exception {
        SdkTestHost.initialize("bid-key", VallaniaLog.LogLevel.NONE, false);
        // Waiting for the appId puts the settings response in place before any bid, which the
        // second test needs because it writes okHttpSwitch into that response.
        SdkTestHost.await(() -> "app-bid-key".equals(AppSettingHolder.instance.response.appId));
    }

    @Test
    public void bidReturnsTheServersPriceAndItsWinUrlIsReported() throws Exception {
        AdServer server = SdkTestHost.server();
        initialize();
        Object result = bid("1001");
        assertTrue(String.valueOf(result), result instanceof DravivanBidResponse);
        DravivanBidResponse response = (DravivanBidResponse) result;
        assertTrue(response.getRequestId(), response.getRequestId().startsWith("bid-1001-"));
        assertEquals(1.25f, response.getEcpm(), 0.0001f);
        assertEquals(server.baseUrl() + "/win?request_id=" + response.getRequestId(), response.getNurl());

        DravivanBidHelper.reportTrack(response.getNurl());
        // The win report is asynchronous, so the test polls the server's log of /win requests for
        // one whose query names this bid's request id.
        SdkTestHost.await(() -> server.received("/win").stream()
                .anyMatch(r -> r.query().equals("request_id=" + response.getRequestId())));
    }

    @Test
    public void answerWithoutBidResultIsAnErrorOnBothTransports() throws Exception {
        initialize();
        assertTrue(String.valueOf(bid("1003")).startsWith("error: "));

        AppSettingHolder.instance.response.okHttpSwitch = 1;
        assertTrue(String.valueOf(bid("1003")).startsWith("error: "));
        Object direct = bid("1002");
        assertNotNull(direct);
        assertEquals(2.5f, ((DravivanBidResponse) direct).getEcpm(), 0.0001f);
    }
}
