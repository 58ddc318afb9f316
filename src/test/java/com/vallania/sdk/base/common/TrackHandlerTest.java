/*
 * Fires a tracking URL through the API registry, the same route a flow component takes, and checks
 * that a repeat is not sent to the test ad server. The helper builds a call for the tracking
 * handler with the URL and a customData map, then idles the main looper until the result callback
 * has set a value. The test calls the helper twice with the same URL, then counts the matching
 * requests the server recorded.
 */
package com.vallania.sdk.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.context.ComponentContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import adserver.AdServer;

/** A tracking pixel is fired once with its placeholders filled. */
@RunWith(RobolectricTestRunner.class)
public class TrackHandlerTest {

    private static TrackUrlResult track(String url) {
        ApiCallConfig call = new ApiCallConfig("@{Tracking.handleTrackUrl()}", true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("trackUrl", url);
        HashMap<String, Object> customData = new HashMap<>();
        // The imp_id entry fills the {imp_id} placeholder, and the count below matches on the
        // filled value in the query.
        customData.put("imp_id", "imp-42");
        params.put("customData", customData);
        call.params = params;
        AtomicReference<Object> result = new AtomicReference<>();
        ApiRegistry.INSTANCE.call(call, new ComponentContext(), result::set);
        SdkTestHost.await(() -> result.get() != null);
        return (TrackUrlResult) result.get();
    }

    @Test
    public void pixelIsSentOnceWithPlaceholdersFilled() throws Exception {
        AdServer server = SdkTestHost.server();
        SdkTestHost.initialize("pixel-key", VallaniaLog.LogLevel.NONE, false);
        // The nanoTime suffix keeps the URL unique for each run, so a pixel sent earlier in the
        // same JVM cannot make the first call come back as skipped.
        String url = server.baseUrl() + "/pixel?imp={imp_id}&t=" + System.nanoTime();

        TrackUrlResult first = track(url);
        assertTrue(first.message, first.success);
        TrackUrlResult second = track(url);
        assertTrue(second.skip);
        // Only requests whose query starts with the filled placeholder are counted; other traffic
        // to /pixel is ignored.
        long sent = server.received("/pixel").stream().filter(r -> r.query().startsWith("imp=imp-42&")).count();
        assertEquals(1, sent);
    }
}
